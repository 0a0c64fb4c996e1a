// Stand-in for the host platform's BaseProjectDirectories: the project's base directories, here its folder.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseProjectDirectories {
  private final Project myProject;

  BaseProjectDirectories(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull BaseProjectDirectories getInstance(@NotNull Project project) {
    return new BaseProjectDirectories(project);
  }

  /** The base directory that holds the file, or null. */
  public @Nullable VirtualFile getBaseDirectoryFor(@NotNull VirtualFile file) {
    VirtualFile baseDir = myProject.getBaseDir();
    return baseDir != null && VfsUtilCore.isAncestor(baseDir, file, false) ? baseDir : null;
  }

  /** The project's base directories: here its folder, when it has one. */
  public static @NotNull java.util.Set<VirtualFile> getBaseDirectories(@NotNull Project project) {
    VirtualFile baseDir = project.getBaseDir();
    return baseDir != null ? java.util.Set.of(baseDir) : java.util.Set.of();
  }
}
