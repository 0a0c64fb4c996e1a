// Stand-in for the git plug-in's VcsLogUiPropertiesWithSharedRecentFilters: project log view settings whose recent filters are the application's.
package git4idea.update

import com.intellij.openapi.project.Project
import com.intellij.vcs.log.impl.VcsLogApplicationSettings
import com.intellij.vcs.log.impl.VcsLogUiPropertiesImpl

abstract class VcsLogUiPropertiesWithSharedRecentFilters<S : VcsLogUiPropertiesImpl.State>(
  protected val project: Project,
  appSettings: VcsLogApplicationSettings,
) : VcsLogUiPropertiesImpl<S>(appSettings)
