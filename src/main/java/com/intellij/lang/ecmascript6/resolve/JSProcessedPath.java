package com.intellij.lang.ecmascript6.resolve;

import org.jetbrains.annotations.NotNull;

/**
 * A module path as written with loader or plugin prefixes ({@code text!./a.html}, {@code style-loader!css-loader!./a.css}):
 * the path after the last {@code !}, and its offset in the host moved by the length cut off.
 */
public final class JSProcessedPath {
  public final @NotNull String fixedPath;
  public final int fixedOffset;

  private JSProcessedPath(@NotNull String fixedPath, int fixedOffset) {
    this.fixedPath = fixedPath;
    this.fixedOffset = fixedOffset;
  }

  public static @NotNull JSProcessedPath getActualPath(@NotNull String path, int offset) {
    int start = path.lastIndexOf('!') + 1;
    return new JSProcessedPath(path.substring(start), offset + start);
  }

  public static @NotNull String getActualPathString(@NotNull String path) {
    return getActualPath(path, 0).fixedPath;
  }
}
