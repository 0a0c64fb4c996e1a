// Stand-in for the host platform's Platform: the operating-system family of a machine, with its separators.
package com.intellij.execution;

import com.intellij.openapi.util.SystemInfo;
import org.jetbrains.annotations.NotNull;

public enum Platform {
  WINDOWS('\\', ';', "\r\n"), UNIX('/', ':', "\n");

  public final char fileSeparator;
  public final char pathSeparator;
  public final @NotNull String lineSeparator;

  Platform(char fileSeparator, char pathSeparator, @NotNull String lineSeparator) {
    this.fileSeparator = fileSeparator;
    this.pathSeparator = pathSeparator;
    this.lineSeparator = lineSeparator;
  }

  public static @NotNull Platform current() {
    return SystemInfo.isWindows ? WINDOWS : UNIX;
  }
}
