// Stand-in for the host platform's NioPathUtil: path helpers over java.nio.file.Path.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public final class NioPathUtil {
  private NioPathUtil() {
  }

  /**
   * The path with "." and ".." folded, written with '/' separators.
   */
  public static @NotNull String toCanonicalPath(@NotNull Path path) {
    return path.normalize().toString().replace('\\', '/');
  }
}
