package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Hears the changes of a JsbtFileManager: build files added, selected, removed or replaced, and
 * the sorting mode.
 */
public interface JsbtFileListener {
  void onBuildfileAdded(@NotNull VirtualFile buildfile);

  void onBuildfileSelected(@NotNull VirtualFile buildfile);

  void onBuildfileRemoved(@NotNull VirtualFile buildfile);

  void onBuildfileChanged(@NotNull VirtualFile oldBuildfile, @NotNull VirtualFile newBuildfile);

  void onSortingModeChanged(@NotNull JsbtSortingMode sortingMode);
}
