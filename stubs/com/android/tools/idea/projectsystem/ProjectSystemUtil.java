// Stand-in for the Android plug-in's ProjectSystemUtil: the Android facets of a project's modules.
package com.android.tools.idea.projectsystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class ProjectSystemUtil {
  private ProjectSystemUtil() {
  }

  /**
   * The Android facets of the project's modules; the stand-in module model configures no facets, so there are none.
   */
  public static @NotNull List<AndroidFacet> getAndroidFacets(@NotNull Project project) {
    return List.of();
  }
}
