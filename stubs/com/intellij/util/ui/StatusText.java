// Stand-in for the host platform's StatusText: the hint a component shows while it is empty (kept, not painted).
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;

public class StatusText {
  private String myText = "";

  public @NotNull StatusText setText(@NotNull String text) {
    myText = text;
    return this;
  }

  public @NotNull StatusText setText(@NotNull String text, @NotNull SimpleTextAttributes attributes) {
    return setText(text);
  }

  public @NotNull String getText() {
    return myText;
  }
}
