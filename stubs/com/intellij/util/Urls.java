// Stand-in for the host platform's Urls: makes Url values from text.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Urls {
  private Urls() {
  }

  /** Parses "scheme://authority/path?query#fragment"; text without "://" is no url. */
  public static @Nullable Url parseEncoded(@NotNull String url) {
    return parse(url, false);
  }

  /** As {@link #parseEncoded}, but text without a scheme is taken, when asked, as a local file path. */
  public static @Nullable Url parse(@NotNull String url, boolean asLocalIfNoScheme) {
    if (url.isEmpty()) return null;
    int schemeEnd = url.indexOf("://");
    if (schemeEnd <= 0) {
      return asLocalIfNoScheme ? new UrlImpl("file", null, url.replace('\\', '/'), null) : null;
    }
    String scheme = url.substring(0, schemeEnd);
    String rest = url.substring(schemeEnd + 3);
    int pathStart = indexOfAny(rest, "/?#");
    String authority = pathStart < 0 ? rest : rest.substring(0, pathStart);
    String tail = pathStart < 0 ? "" : rest.substring(pathStart);
    int pathEnd = indexOfAny(tail, "?#");
    String path = pathEnd < 0 ? tail : tail.substring(0, pathEnd);
    String parameters = pathEnd < 0 ? null : tail.substring(pathEnd);
    return new UrlImpl(scheme, authority.isEmpty() ? null : authority, path, parameters);
  }

  private static int indexOfAny(@NotNull String text, @NotNull String chars) {
    for (int i = 0; i < text.length(); i++) {
      if (chars.indexOf(text.charAt(i)) >= 0) return i;
    }
    return -1;
  }

  /** An http address; the query, when given, keeps its leading "?". */
  public static @NotNull Url newHttpUrl(@NotNull String authority, @Nullable String path, @Nullable String rawParameters) {
    return new UrlImpl("http", authority, path == null ? "" : path, rawParameters);
  }

  public static @NotNull Url newHttpUrl(@NotNull String authority, @Nullable String path) {
    return newHttpUrl(authority, path, null);
  }

  /** A file: url for a local file, by its path. */
  public static @NotNull Url newLocalFileUrl(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
    return new UrlImpl("file", null, file.getPath(), null);
  }

  public static @NotNull Url newFromEncoded(@NotNull String url) {
    return new Url() {
      @Override
      public @NotNull String toExternalForm() {
        return url;
      }

      @Override
      public String toString() {
        return url;
      }
    };
  }
}
