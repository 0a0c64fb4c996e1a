// Stand-in for the host platform's UriUtil: small helpers for URI and path text.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class UriUtil {
  private UriUtil() {
  }

  /** The text without the slashes it ends with. */
  public static @NotNull String trimTrailingSlashes(@NotNull String url) {
    int end = url.length();
    while (end > 0 && url.charAt(end - 1) == '/') end--;
    return url.substring(0, end);
  }
}
