// Stand-in for the host platform's FileUtilRt: file name helpers.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public class FileUtilRt {
  /** The text after the last dot of the name, or "" when the name has none. */
  public static final int LARGE_FOR_CONTENT_LOADING = 20 * 1024 * 1024;

  public static boolean isTooLarge(long len) {
    return len > LARGE_FOR_CONTENT_LOADING;
  }

  /** Makes the file and its parent folders unless it exists; false if that failed. */
  public static boolean createIfNotExists(@NotNull java.io.File file) {
    if (file.exists()) return true;
    try {
      java.io.File parent = file.getAbsoluteFile().getParentFile();
      if (parent != null) java.nio.file.Files.createDirectories(parent.toPath());
      return file.createNewFile();
    }
    catch (java.io.IOException e) {
      return false;
    }
  }

  /** A path in the temporary folder that nothing holds yet: [prefix], a random part, [suffix]. */
  public static @NotNull java.io.File generateRandomTemporaryPath(@NotNull String prefix, @NotNull String suffix) {
    java.io.File file;
    do {
      file = new java.io.File(System.getProperty("java.io.tmpdir"), prefix + java.util.UUID.randomUUID() + suffix);
    }
    while (file.exists());
    return file;
  }

  public static @NotNull String getExtension(@NotNull String fileName) {
    int index = fileName.lastIndexOf('.');
    return index < 0 ? "" : fileName.substring(index + 1);
  }

  public static @NotNull String getNameWithoutExtension(@NotNull String name) {
    int index = name.lastIndexOf('.');
    return index < 0 ? name : name.substring(0, index);
  }

  public static @NotNull String toSystemIndependentName(@NotNull String fileName) {
    return fileName.replace('\\', '/');
  }

  public static @NotNull String toSystemDependentName(@NotNull String fileName) {
    return fileName.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
  }

  public static boolean extensionEquals(@NotNull String filePath, @NotNull String extension) {
    String name = filePath.substring(Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')) + 1);
    int dot = name.lastIndexOf('.');
    return dot == -1 ? extension.isEmpty() : name.substring(dot + 1).equalsIgnoreCase(extension);
  }

  /** The path of [path] relative to [base] with the separator given, null when it isn't under it. */
  public static @org.jetbrains.annotations.Nullable String getRelativePath(@org.jetbrains.annotations.NotNull String base,
                                                                           @org.jetbrains.annotations.NotNull String path, char separator) {
    java.nio.file.Path basePath = java.nio.file.Path.of(base).normalize();
    java.nio.file.Path filePath = java.nio.file.Path.of(path).normalize();
    if (!filePath.startsWith(basePath)) return null;
    return basePath.relativize(filePath).toString().replace(java.io.File.separatorChar, separator);
  }
}
