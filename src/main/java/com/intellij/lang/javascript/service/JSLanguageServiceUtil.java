package com.intellij.lang.javascript.service;

import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSLanguageServiceUtil {
  private JSLanguageServiceUtil() {
  }

  /**
   * The path a language service knows the file by; null for a file outside the local file system.
   */
  public static @Nullable String normalizeNameAndPath(@Nullable VirtualFile file) {
    return file != null && file.isInLocalFileSystem() ? normalizeNameAndPath(file.getPath()) : null;
  }

  @Contract("null -> null; !null -> !null")
  public static @Nullable String normalizeNameAndPath(@Nullable String path) {
    return path != null ? FileUtilRt.toSystemIndependentName(path) : null;
  }
}
