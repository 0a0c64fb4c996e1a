// Stand-in for the host platform's Label: a plain label.
package com.intellij.ui.components;

import org.jetbrains.annotations.NotNull;

public class Label extends JBLabel {
  public Label(@NotNull String text) {
    super(text);
  }
}
