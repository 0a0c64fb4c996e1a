package com.intellij.plugins.watcher.config;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * A watcher template for the files of one type.
 */
public abstract class FileTypeBackgroundTaskConsumer extends BackgroundTaskConsumer {
  public abstract @NotNull FileType getFileType();

  /**
   * False when the tool can't handle this file (e.g. a partial that is only imported); the watcher then skips it.
   */
  public boolean isAvailable(@NotNull VirtualFile file, @NotNull EnvironmentVariablesData envData) {
    return true;
  }
}
