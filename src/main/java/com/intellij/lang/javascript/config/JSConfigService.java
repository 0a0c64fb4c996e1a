package com.intellij.lang.javascript.config;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the tsconfig.json/jsconfig.json that applies to a file.
 */
public interface JSConfigService {

  @Nullable
  JSConfig getPreferableJSConfig(@NotNull VirtualFile scopeFile);
}
