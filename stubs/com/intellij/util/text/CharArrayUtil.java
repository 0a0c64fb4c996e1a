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

  /** The first offset from {@code offset} on whose character is not one of {@code chars} (the length when none). */
  public static int shiftForward(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    while (offset < buffer.length() && chars.indexOf(buffer.charAt(offset)) >= 0) offset++;
    return offset;
  }

  /** The first offset from {@code offset} on whose character is one of {@code chars} (the length when none). */
  public static int shiftForwardUntil(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    while (offset < buffer.length() && chars.indexOf(buffer.charAt(offset)) < 0) offset++;
    return offset;
  }

  /** The last offset at or before {@code offset} whose character is not one of {@code chars} (-1 when none). */
  public static int shiftBackward(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    if (offset >= buffer.length()) return offset;
    while (offset >= 0 && chars.indexOf(buffer.charAt(offset)) >= 0) offset--;
    return offset;
  }

  /** The last offset at or before {@code offset} whose character is one of {@code chars} (-1 when none). */
  public static int shiftBackwardUntil(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    if (offset >= buffer.length()) return offset;
    while (offset >= 0 && chars.indexOf(buffer.charAt(offset)) < 0) offset--;
    return offset;
  }

  /** The first offset from {@code startOffset} before {@code maxOffset} whose character is not one of {@code chars} ({@code maxOffset} when none). */
  public static int shiftForward(@NotNull CharSequence buffer, int startOffset, int maxOffset, @NotNull String chars) {
    while (startOffset < maxOffset && startOffset < buffer.length() && chars.indexOf(buffer.charAt(startOffset)) >= 0) startOffset++;
    return startOffset;
  }

  /** Whether {@code s} stands in the buffer at {@code offset}. */
  public static boolean regionMatches(@NotNull CharSequence buffer, int offset, @NotNull CharSequence s) {
    if (offset < 0 || offset + s.length() > buffer.length()) return false;
    for (int i = 0; i < s.length(); i++) {
      if (buffer.charAt(offset + i) != s.charAt(i)) return false;
    }
    return true;
  }

  public static @NotNull ImmutableCharSequence createImmutableCharSequence(@NotNull CharSequence sequence) {
    return sequence instanceof ImmutableCharSequence ? (ImmutableCharSequence)sequence : new ImmutableCharSequence(sequence);
  }
}
