// Stand-in for the host platform's ProjectRootsUtil: where a file stands among the project's roots.
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.TestSourcesFilter;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class ProjectRootsUtil {
  private ProjectRootsUtil() {
  }

  /** Whether the file is a test source (projects here have no test roots; the registered test-source filters say). */
  public static boolean isInTestSource(@NotNull VirtualFile file, @NotNull Project project) {
    return TestSourcesFilter.isTestSources(file, project);
  }
}
