package com.intellij.docker.remote.run.runtime;

import org.jetbrains.annotations.NotNull;

/**
 * Converts host paths to the Unix form used in volume bindings: separators become '/', and a
 * Windows drive prefix such as "C:" becomes "/c". Paths already in Unix form are returned as is.
 */
public final class UnixPathUtil {
  private UnixPathUtil() {
  }

  public static @NotNull String toUnixPath(@NotNull String path) {
    String unixPath = path.replace('\\', '/');
    if (unixPath.length() >= 2 && unixPath.charAt(1) == ':' && Character.isLetter(unixPath.charAt(0))) {
      unixPath = "/" + Character.toLowerCase(unixPath.charAt(0)) + unixPath.substring(2);
    }
    return unixPath;
  }
}
