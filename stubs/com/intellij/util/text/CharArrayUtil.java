// Stand-in for the host platform's CharArrayUtil: helpers over character sequences.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.io.CharArrayReader;
import java.io.Reader;

public final class CharArrayUtil {
  private CharArrayUtil() {
  }

  public static @NotNull Reader readerFromCharSequence(@NotNull CharSequence text) {
    char[] chars = new char[text.length()];
    for (int i = 0; i < chars.length; i++) chars[i] = text.charAt(i);
    return new CharArrayReader(chars);
  }
}
