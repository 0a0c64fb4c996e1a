// Stand-in for the host platform's StatusText: the hint a component shows while it is empty (kept, not painted).
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;

public class StatusText {
  private String myText = "";
  private String mySecondaryText = "";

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

  public @NotNull StatusText clear() {
    myText = "";
    return this;
  }

  /** Adds text after what is shown; the listener runs when the text is clicked (the stand-in keeps it). */
  public @NotNull StatusText appendText(@NotNull String text, @NotNull SimpleTextAttributes attributes, @org.jetbrains.annotations.Nullable java.awt.event.ActionListener listener) {
    myText = myText + text;
    return this;
  }

  /** Adds text to the line under the main text; the listener runs when it is clicked (the stand-in keeps it). */
  public @NotNull StatusText appendSecondaryText(@NotNull String text, @NotNull SimpleTextAttributes attributes, @org.jetbrains.annotations.Nullable java.awt.event.ActionListener listener) {
    mySecondaryText = mySecondaryText + text;
    return this;
  }

}
