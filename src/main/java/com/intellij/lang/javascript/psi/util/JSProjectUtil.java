package com.intellij.lang.javascript.psi.util;

import com.intellij.openapi.project.BaseProjectDirectories;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project structure helpers for JavaScript files.
 */
public final class JSProjectUtil {

  private JSProjectUtil() {
  }

  /**
   * The content root that holds the file; with {@code useBaseDirectories}, the project's base directory that holds it
   * when no content root does.
   */
  public static @Nullable VirtualFile getBaseDirectoryForFile(@NotNull Project project,
                                                              @NotNull VirtualFile file,
                                                              boolean useBaseDirectories) {
    VirtualFile contentRoot = ProjectFileIndex.getInstance(project).getContentRootForFile(file, false);
    if (contentRoot != null || !useBaseDirectories) {
      return contentRoot;
    }
    return BaseProjectDirectories.getInstance(project).getBaseDirectoryFor(file);
  }
}
