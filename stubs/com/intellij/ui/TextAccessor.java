// Stand-in for the host platform's TextAccessor: a component whose text can be read and set.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

public interface TextAccessor {
  void setText(String text);

  @NotNull String getText();
}
