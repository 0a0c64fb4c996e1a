/*
 * An extension point that plug-ins implement to receive a watcher run's output files, together
 * with the source file, the watcher's options and the run's data context.
 */
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.model.TaskOptions;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Told of the output files a watcher run refreshed (e.g. to upload them).
 */
public interface OutputFilesHandler {
  ExtensionPointName<OutputFilesHandler> EP_NAME = new ExtensionPointName<>("com.intellij.fileWatcher.outputFilesHandler");

  /**
   * The outputFiles were produced for sourceFile by the watcher described by options.
   */
  void handleRefresh(@NotNull DataContext dataContext,
                     @NotNull VirtualFile sourceFile,
                     @NotNull TaskOptions options,
                     @NotNull List<VirtualFile> outputFiles);
}
