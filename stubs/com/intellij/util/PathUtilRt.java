// Stand-in for the host platform's PathUtilRt: file names and parent paths of paths written with / or \.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

/**
 * Unlike the platform's class, which checks for Windows UNC roots, this stub finds names and
 * parents in such paths just as in any other path.
 */
public final class PathUtilRt {
  private PathUtilRt() {
  }

  public static @NotNull String getFileName(@NotNull String path) {
    int end = path.length();
    while (end > 0 && isSeparator(path.charAt(end - 1))) end--;
    int start = end;
    while (start > 0 && !isSeparator(path.charAt(start - 1))) start--;
    return path.substring(start, end);
  }

  public static @NotNull String getParentPath(@NotNull String path) {
    int end = path.length();
    while (end > 0 && isSeparator(path.charAt(end - 1))) end--;
    int index = end - 1;
    while (index >= 0 && !isSeparator(path.charAt(index))) index--;
    if (index < 0) return "";
    return index == 0 ? path.substring(0, 1) : path.substring(0, index);
  }

  private static boolean isSeparator(char c) {
    return c == '/' || c == '\\';
  }
}
