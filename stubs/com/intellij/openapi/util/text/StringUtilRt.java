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

  public static boolean endsWithIgnoreCase(@NotNull CharSequence text, @NotNull String suffix) {
    int offset = text.length() - suffix.length();
    if (offset < 0) return false;
    for (int i = 0; i < suffix.length(); i++) {
      char a = text.charAt(offset + i);
      char b = suffix.charAt(i);
      if (a != b && Character.toLowerCase(a) != Character.toLowerCase(b) && Character.toUpperCase(a) != Character.toUpperCase(b)) return false;
    }
    return true;
  }
}
