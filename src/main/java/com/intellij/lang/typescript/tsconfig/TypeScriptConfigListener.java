package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Hears about every tsconfig.json/jsconfig.json whose parsed state changed.
 */
@FunctionalInterface
public interface TypeScriptConfigListener {
  void changed(@NotNull VirtualFile config);
}
