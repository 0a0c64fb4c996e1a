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

  /** Parses a url as the IDE writes them: file urls with "file://" and a path, others as they are. */
  public static @Nullable Url parseFromIdea(@NotNull CharSequence url) {
    String text = url.toString();
    if (text.startsWith("file://")) return new UrlImpl("file", null, text.substring("file://".length()), null);
    return parseEncoded(text);
  }

  public static @NotNull Url newFromVirtualFile(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
    return newLocalFileUrl(file);
  }

  public static boolean equals(@Nullable Url url1, @Nullable Url url2, boolean caseSensitive, boolean ignoreParameters) {
    if (url1 == null || url2 == null) return url1 == url2;
    Url a = ignoreParameters ? url1.trimParameters() : url1;
    Url b = ignoreParameters ? url2.trimParameters() : url2;
    return caseSensitive ? a.toExternalForm().equals(b.toExternalForm()) : a.toExternalForm().equalsIgnoreCase(b.toExternalForm());
  }

  public static boolean equalsIgnoreParameters(@NotNull Url url, @NotNull java.util.Collection<? extends Url> urls, boolean caseSensitive) {
    for (Url other : urls) {
      if (equals(url, other, caseSensitive, true)) return true;
    }
    return false;
  }

  /** Whether the url, without its query and fragment, is the file's url. */
  public static boolean equalsIgnoreParameters(@NotNull Url url, @NotNull com.intellij.openapi.vfs.VirtualFile file) {
    return equals(url, newFromVirtualFile(file), file.isCaseSensitive(), true);
  }

  /** A url kept as the text it was given, with no scheme or authority. */
  public static @NotNull Url newUnparsable(@NotNull String url) {
    return new UrlImpl(null, null, url, null);
  }

  public static @NotNull Url newUrl(@NotNull String scheme, @NotNull String authority, @NotNull String path) {
    return new UrlImpl(scheme, authority, path, null);
  }

  public static @NotNull Url newFromIdea(@NotNull CharSequence url) {
    Url result = parseFromIdea(url);
    return result != null ? result : newUnparsable(url.toString());
  }

  public static @NotNull Url newLocalFileUrl(@NotNull String path) {
    return new UrlImpl("file", null, path.replace('\\', '/'), null);
  }

  public static @NotNull Url newUrl(@Nullable String scheme, @Nullable String authority, @NotNull String path, @Nullable String parameters) {
    return new UrlImpl(scheme, authority, path, parameters);
  }
}
