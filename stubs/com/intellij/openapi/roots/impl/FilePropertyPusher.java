// Stand-in for the host platform's FilePropertyPusher: pushes a per-file value (from settings) onto files and directories.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FilePropertyKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

/**
 * Describes a per-file value a pusher supplies: its key, default and immediate values, which files
 * and directories it accepts, and how it stores the value.
 */
public interface FilePropertyPusher<T> {
  ExtensionPointName<FilePropertyPusher<?>> EP_NAME = ExtensionPointName.create("com.intellij.filePropertyPusher");

  default void initExtra(@NotNull Project project) {
  }

  default void afterRootsChanged(@NotNull Project project) {
  }

  @NotNull FilePropertyKey<T> getFilePropertyKey();

  boolean pushDirectoriesOnly();

  @NotNull T getDefaultValue();

  @Nullable T getImmediateValue(@NotNull Project project, @Nullable VirtualFile file);

  @Nullable T getImmediateValue(@NotNull Module module);

  default boolean acceptsFile(@NotNull VirtualFile file, @NotNull Project project) {
    return false;
  }

  boolean acceptsDirectory(@NotNull VirtualFile file, @NotNull Project project);

  void persistAttribute(@NotNull Project project, @NotNull VirtualFile fileOrDir, @NotNull T value) throws IOException;
}
