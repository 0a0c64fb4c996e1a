// Stand-in for the host platform's RemoteFile: a path on a remote machine, with that machine's separators.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;

public class RemoteFile {
  private final String myPath;
  private final boolean myWin;

  public RemoteFile(@NotNull String path, boolean isWin) {
    myWin = isWin;
    myPath = isWin ? path.replace('/', '\\') : path.replace('\\', '/');
  }

  public @NotNull String getPath() {
    return myPath;
  }

  public boolean isWin() {
    return myWin;
  }

  /**
   * A path that starts with a drive letter ("C:\" or "C:/").
   */
  public static boolean isWindowsPath(@NotNull String path) {
    return path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
  }
}
