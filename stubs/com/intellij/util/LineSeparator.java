// Stand-in for the host platform's LineSeparator: the line break kinds and the system's own.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public enum LineSeparator {
  LF("\n"), CRLF("\r\n"), CR("\r");

  private final String mySeparatorString;

  LineSeparator(@NotNull String separatorString) {
    mySeparatorString = separatorString;
  }

  public @NotNull String getSeparatorString() {
    return mySeparatorString;
  }

  public static @NotNull LineSeparator getSystemLineSeparator() {
    return System.lineSeparator().equals("\r\n") ? CRLF : LF;
  }
}
