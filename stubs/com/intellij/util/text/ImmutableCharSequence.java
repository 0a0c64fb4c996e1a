// Stand-in for the host platform's ImmutableCharSequence: text that never changes; concatenation makes a new one.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

public class ImmutableCharSequence implements CharSequence {
  private final String myText;

  public ImmutableCharSequence(@NotNull CharSequence text) {
    myText = text.toString();
  }

  public @NotNull ImmutableCharSequence concat(@NotNull CharSequence sequence) {
    return new ImmutableCharSequence(myText + sequence);
  }

  @Override
  public int length() {
    return myText.length();
  }

  @Override
  public char charAt(int index) {
    return myText.charAt(index);
  }

  @Override
  public @NotNull ImmutableCharSequence subSequence(int start, int end) {
    return new ImmutableCharSequence(myText.substring(start, end));
  }

  @Override
  public @NotNull String toString() {
    return myText;
  }
}
