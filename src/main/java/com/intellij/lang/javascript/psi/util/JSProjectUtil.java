package com.intellij.lang.javascript.psi.util;

import com.intellij.openapi.project.BaseProjectDirectories;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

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

  /**
   * Walks up from the file through its parents and returns the first non-null result of {@code finder}.
   */
  public static <T> @Nullable T traverseUpAndFindFirst(@NotNull VirtualFile file, @NotNull Function<? super VirtualFile, ? extends T> finder) {
    for (VirtualFile current = file; current != null; current = current.getParent()) {
      T result = finder.apply(current);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * Walks up from the directory (or a file's parent) to the content root that holds it, the root included; stops when
   * {@code processor} returns false. Nothing is walked for a file outside the content roots.
   */
  public static void processDirectoriesUpToContentRoot(@NotNull Project project,
                                                       @NotNull VirtualFile fileOrDir,
                                                       @NotNull Processor<? super VirtualFile> processor) {
    processDirectoriesUpToContentRootAndFindFirst(project, fileOrDir, dir -> processor.process(dir) ? null : dir);
  }

  /**
   * Walks up like {@link #processDirectoriesUpToContentRoot} and returns the first non-null result of {@code finder}.
   */
  public static <T> @Nullable T processDirectoriesUpToContentRootAndFindFirst(@NotNull Project project,
                                                                             @NotNull VirtualFile fileOrDir,
                                                                             @NotNull Function<? super VirtualFile, ? extends T> finder) {
    VirtualFile contentRoot = getBaseDirectoryForFile(project, fileOrDir, false);
    if (contentRoot == null) {
      return null;
    }
    for (VirtualFile dir = fileOrDir.isDirectory() ? fileOrDir : fileOrDir.getParent(); dir != null; dir = dir.getParent()) {
      T result = finder.apply(dir);
      if (result != null || dir.equals(contentRoot)) {
        return result;
      }
    }
    return null;
  }
}
