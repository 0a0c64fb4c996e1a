package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the file a directory stands for when it is imported as a module.
 */
public interface JSDirectorySearchProcessor {

  /**
   * The main file of the module in the directory, or null when it has none.
   */
  @Nullable
  VirtualFile loadDirectory(@NotNull VirtualFile directory);
}
