// Stand-in for the host platform's WebResourcesPathsConfiguration: the project's web resource directories (none set here).
package com.intellij.webcore.resourceRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class WebResourcesPathsConfiguration {
  private WebResourcesPathsConfiguration() {
  }

  /** The settings of the project: null, as no project of the stand-in has web resource directories set. */
  public static @Nullable WebResourcesPathsConfiguration getInstance(@NotNull Project project) {
    return null;
  }

  public @NotNull List<VirtualFile> getResourceDirectories() {
    return List.of();
  }
}
