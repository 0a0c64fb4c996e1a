// Stand-in for the host platform's ProjectRootManager: the project's content roots, here the folder opened as the project.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class ProjectRootManager {
  private static final com.intellij.openapi.util.Key<com.intellij.openapi.projectRoots.Sdk> PROJECT_SDK = com.intellij.openapi.util.Key.create("ProjectRootManager.projectSdk");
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

  /** The SDK set for the project; none unless set. */
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.projectRoots.Sdk getProjectSdk() {
    return myProject.getUserData(PROJECT_SDK);
  }

  public void setProjectSdk(@org.jetbrains.annotations.Nullable com.intellij.openapi.projectRoots.Sdk sdk) {
    myProject.putUserData(PROJECT_SDK, sdk);
  }
}
