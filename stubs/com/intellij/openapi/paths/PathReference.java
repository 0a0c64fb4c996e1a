// Stand-in for the host platform's PathReference: path helpers of references to files and URLs.
package com.intellij.openapi.paths;

import org.jetbrains.annotations.NotNull;

public class PathReference {
  /** The path without its query ("?...") and anchor ("#..."). */
  public static @NotNull String trimPath(@NotNull String path) {
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (c == '?' || c == '#') return path.substring(0, i);
    }
    return path;
  }
}
