// Stand-in for the host platform's StringUtilRt: line separator conversion.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

public final class StringUtilRt {
  private StringUtilRt() {
  }

  /** The text with "\r\n" and "\r" turned into "\n". */
  public static @NotNull String convertLineSeparators(@NotNull String text) {
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }
}
