package com.intellij.plugins.watcher.config;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds a console filter (links to files) to the run window of a watcher.
 */
public interface BackgroundTaskFilterFactory {
  ExtensionPointName<BackgroundTaskFilterFactory> EP_NAME = new ExtensionPointName<>("com.intellij.fileWatcher.filterFactory");

  @Nullable Filter createFilter(@NotNull Project project, @NotNull VirtualFile file, @Nullable VirtualFile workingDir);
}
