// Stand-in for the Android plug-in's AndroidUtils: whether a project has Android modules.
package org.jetbrains.android.util;

import com.android.tools.idea.projectsystem.ProjectSystemUtil;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class AndroidUtils {
  private AndroidUtils() {
  }

  public static boolean hasAndroidFacets(@NotNull Project project) {
    return !ProjectSystemUtil.getAndroidFacets(project).isEmpty();
  }
}
