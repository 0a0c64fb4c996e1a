// Stand-in for the host platform's TextResult: a template variable's value as plain text.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;

public class TextResult implements Result {
  private final String myText;

  public TextResult(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }

  @Override
  public String toString() {
    return myText;
  }
}
