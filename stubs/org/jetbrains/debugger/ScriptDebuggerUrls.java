// Stand-in for the script debugger's ScriptDebuggerUrls: makes Url values for scripts.
package org.jetbrains.debugger;

import com.intellij.util.Url;
import com.intellij.util.UrlImpl;
import org.jetbrains.annotations.NotNull;

public final class ScriptDebuggerUrls {
  private ScriptDebuggerUrls() {
  }

  public static @NotNull Url newLocalFileUrl(@NotNull String path) {
    return new UrlImpl("file", null, path.replace('\\', '/'), null);
  }

  /** The local path of a file url, or of a url with no scheme; null for other urls. */
  public static @org.jetbrains.annotations.Nullable String toFilePath(@NotNull Url url) {
    String scheme = url.getScheme();
    return scheme == null || "file".equals(scheme) ? url.getPath() : null;
  }

  /** Parses a script url; with asLocalIfNoScheme a url without scheme is a local path. Null when it can't be parsed. */
  public static @org.jetbrains.annotations.Nullable Url parse(@NotNull String url, boolean asLocalIfNoScheme) {
    return com.intellij.util.Urls.parse(url, asLocalIfNoScheme);
  }
}
