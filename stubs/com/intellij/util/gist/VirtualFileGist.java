// Stand-in for the host platform's VirtualFileGist: data computed from a file's content, kept per project and file until the file changes.
package com.intellij.util.gist;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

public interface VirtualFileGist<Data> {
  @Nullable Data getFileData(@Nullable Project project, @NotNull VirtualFile file);

  /** The kept data, without computing it: null before it is computed or once the file has changed. */
  @Nullable Supplier<Data> getUpToDateOrNull(@Nullable Project project, @NotNull VirtualFile file);

  @FunctionalInterface
  interface GistCalculator<Data> {
    @Nullable Data calcData(@Nullable Project project, @NotNull VirtualFile file);
  }
}
