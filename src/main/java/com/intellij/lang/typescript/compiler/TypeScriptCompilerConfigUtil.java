package com.intellij.lang.typescript.compiler;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * Paths of files as the TypeScript service names them.
 */
public final class TypeScriptCompilerConfigUtil {
  private TypeScriptCompilerConfigUtil() {
  }

  /**
   * The file's path with forward slashes, the form tsserver keys its files by.
   */
  @NotNull
  public static String normalizeNameAndPath(@NotNull VirtualFile file) {
    return FileUtil.toSystemIndependentName(file.getPath());
  }
}
