// Stand-in for the host platform's OSAgnosticPathUtil: path checks that accept both Unix and Windows forms.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public final class OSAgnosticPathUtil {
  private OSAgnosticPathUtil() {
  }

  /** "/a", "C:/a", "C:\\a" and "\\\\server\\share" are absolute; "a/b" and "C:a" are not. */
  public static boolean isAbsolute(@NotNull String path) {
    if (path.startsWith("/")) return true;
    if (path.startsWith("\\\\") || path.startsWith("//")) return true;
    return path.length() >= 3 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' &&
           (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }

  /** "C:/a" and "C:\\a" are absolute DOS paths; "/a" and "C:a" are not. */
  public static boolean isAbsoluteDosPath(@NotNull String path) {
    return path.length() >= 3 && startsWithWindowsDrive(path) && (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }

  /** "\\\\server\\share" and "//server/share" are UNC paths. */
  public static boolean isUncPath(@NotNull String path) {
    return path.length() > 2 && (path.startsWith("\\\\") || path.startsWith("//")) && path.charAt(2) != path.charAt(0);
  }

  /** True when the path begins with a drive letter and a colon, as "C:". */
  public static boolean startsWithWindowsDrive(@NotNull String path) {
    return path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
  }
}
