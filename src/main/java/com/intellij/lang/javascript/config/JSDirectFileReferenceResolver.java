package com.intellij.lang.javascript.config;

import com.intellij.lang.javascript.frameworks.modules.JSPathResolution;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves a module name written in a file to the chain of files it names.
 */
public interface JSDirectFileReferenceResolver {
  @NotNull
  JSPathResolution resolveDirectFile(@NotNull String moduleName, @NotNull VirtualFile contextFile);
}
