// Stand-in for the host platform's CharSequenceSubSequence: a view of a range of another character sequence, without copying.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

public class CharSequenceSubSequence implements CharSequence {
  private final CharSequence myChars;
  private final int myStart;
  private final int myEnd;

  public CharSequenceSubSequence(@NotNull CharSequence chars, int start, int end) {
    if (start < 0 || end > chars.length() || start > end) {
      throw new IndexOutOfBoundsException("chars sequence.length:" + chars.length() + ", start:" + start + ", end:" + end);
    }
    myChars = chars;
    myStart = start;
    myEnd = end;
  }

  @Override
  public int length() {
    return myEnd - myStart;
  }

  @Override
  public char charAt(int index) {
    return myChars.charAt(index + myStart);
  }

  @Override
  public @NotNull CharSequence subSequence(int start, int end) {
    return start == 0 && end == length() ? this : new CharSequenceSubSequence(myChars, myStart + start, myStart + end);
  }

  @Override
  public @NotNull String toString() {
    return myChars.subSequence(myStart, myEnd).toString();
  }

  public CharSequenceSubSequence(@NotNull CharSequence chars) {
    this(chars, 0, chars.length());
  }
}
