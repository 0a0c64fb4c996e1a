// Stand-in for the host platform's ListSeparator: a line, with an optional text, above an item of a popup list.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

public class ListSeparator {
  private final @Nullable String myText;

  public ListSeparator() {
    this(null);
  }

  public ListSeparator(@Nullable String text) {
    myText = text;
  }

  public @Nullable String getText() {
    return myText;
  }
}
