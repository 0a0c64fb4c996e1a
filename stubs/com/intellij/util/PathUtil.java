// Stand-in for the host platform's PathUtil: name and parent of a path given with '/' or '\' separators.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class PathUtil {
  private PathUtil() {
  }

  /** The jar (or class folder) the class was loaded from, with forward slashes. */
  public static @NotNull String getJarPathForClass(@NotNull Class<?> aClass) {
    try {
      java.security.CodeSource source = aClass.getProtectionDomain().getCodeSource();
      if (source != null) return toSystemIndependentName(java.nio.file.Path.of(source.getLocation().toURI()).toString());
    }
    catch (java.net.URISyntaxException ignored) {
    }
    return "";
  }

  public static @NotNull String toSystemIndependentName(@NotNull String path) {
    return path.replace('\\', '/');
  }

  public static @NotNull String getParentPath(@NotNull String path) {
    if (path.isEmpty()) return "";
    int end = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    if (end == path.length() - 1) end = Math.max(path.lastIndexOf('/', end - 1), path.lastIndexOf('\\', end - 1));
    if (end == -1) return "";
    if (end == 0) return path.substring(0, 1);
    return path.substring(0, end);
  }

  public static @NotNull String getFileName(@NotNull String path) {
    if (path.isEmpty()) return "";
    int end = path.length();
    while (end > 1 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) end--;
    int start = Math.max(path.lastIndexOf('/', end - 1), path.lastIndexOf('\\', end - 1)) + 1;
    return path.substring(start, end);
  }
  /**
   * A name that can stand for a file on any common OS: not empty, no path separators or characters
   * that Windows forbids, not "." or "..".
   */
  public static boolean isValidFileName(@NotNull String fileName) {
    if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) return false;
    for (int i = 0; i < fileName.length(); i++) {
      char c = fileName.charAt(i);
      if (c < 32 || "/\\:*?\"<>|".indexOf(c) >= 0) return false;
    }
    return true;
  }

  /**
   * "name" and "txt" give "name.txt"; an empty extension gives the name alone.
   */
  public static @NotNull String makeFileName(@NotNull String name, @org.jetbrains.annotations.Nullable String extension) {
    return extension == null || extension.isEmpty() ? name : name + "." + extension;
  }

  @org.jetbrains.annotations.Contract("null -> null; !null -> !null")
  public static String toSystemDependentName(@org.jetbrains.annotations.Nullable String path) {
    if (path == null) return null;
    return path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
  }

  public static @org.jetbrains.annotations.Nullable String getFileExtension(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  /** A Windows path's drive letter ("C:/...") in lower case; other paths as they are. */
  public static @NotNull String driveLetterToLowerCase(@NotNull String path) {
    if (path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))) {
      return Character.toLowerCase(path.charAt(0)) + path.substring(1);
    }
    return path;
  }
}
