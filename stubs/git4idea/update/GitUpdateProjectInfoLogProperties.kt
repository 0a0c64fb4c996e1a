// Stand-in for the git plug-in's GitUpdateProjectInfoLogProperties: the settings of the log view shown after an update, per project.
package git4idea.update

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.vcs.log.impl.VcsLogApplicationSettings
import com.intellij.vcs.log.impl.VcsLogUiPropertiesImpl

@Service(Service.Level.PROJECT)
class GitUpdateProjectInfoLogProperties(project: Project) :
  VcsLogUiPropertiesWithSharedRecentFilters<VcsLogUiPropertiesImpl.State>(
    project, ApplicationManager.getApplication().getService(VcsLogApplicationSettings::class.java)) {
  override var logUiState: VcsLogUiPropertiesImpl.State = VcsLogUiPropertiesImpl.State()
}
