// Stand-in for the host platform's ProjectRootManager: the project's content roots, here the folder opened as the project.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class ProjectRootManager {
  private final Project myProject;

  private ProjectRootManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ProjectRootManager getInstance(@NotNull Project project) {
    return new ProjectRootManager(project);
  }

  public @NotNull ProjectFileIndex getFileIndex() {
    return new ProjectFileIndex(myProject);
  }

  public VirtualFile @NotNull [] getContentRoots() {
    VirtualFile baseDir = myProject.getBaseDir();
    return baseDir == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{baseDir};
  }

  /** No SDK is configured for projects in the stand-in host. */
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.projectRoots.Sdk getProjectSdk() {
    return null;
  }
}
