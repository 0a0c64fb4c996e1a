// Stand-in for the host platform's WSLDistribution: one Windows Subsystem for Linux distribution and its path mapping.
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WSLDistribution {
  private final String myMsId;

  public WSLDistribution(@NotNull String msId) {
    myMsId = msId;
  }

  public @NotNull String getMsId() {
    return myMsId;
  }

  /** The name shown for the distribution: its id. */
  public @NotNull String getPresentableName() {
    return myMsId;
  }

  /** Maps a Windows drive path (C:\a\b) to its /mnt form (/mnt/c/a/b); null for other paths. */
  public @Nullable String getWslPath(@NotNull String windowsPath) {
    if (windowsPath.length() < 2 || windowsPath.charAt(1) != ':' || !Character.isLetter(windowsPath.charAt(0))) return null;
    String rest = windowsPath.substring(2).replace('\\', '/');
    return "/mnt/" + Character.toLowerCase(windowsPath.charAt(0)) + (rest.startsWith("/") || rest.isEmpty() ? rest : "/" + rest);
  }

  /** Maps a Linux path to Windows: /mnt/c/a to C:\a, anything else to the \\wsl$ share of this distribution. */
  public @NotNull String getWindowsPath(@NotNull String wslPath) {
    if (wslPath.startsWith("/mnt/") && wslPath.length() >= 6 && (wslPath.length() == 6 || wslPath.charAt(6) == '/')) {
      return Character.toUpperCase(wslPath.charAt(5)) + ":" + (wslPath.length() == 6 ? "\\" : wslPath.substring(6).replace('/', '\\'));
    }
    return "\\\\wsl$\\" + myMsId + wslPath.replace('/', '\\');
  }
}
