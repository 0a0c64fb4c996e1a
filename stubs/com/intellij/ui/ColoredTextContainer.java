// Stand-in for the host platform's ColoredTextContainer: a component that takes text fragments with attributes.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface ColoredTextContainer {
  void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes);

  default void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes, @Nullable Object tag) {
    append(fragment, attributes);
  }

  void setIcon(@Nullable Icon icon);

  default @Nullable Icon getIcon() {
    return null;
  }

  void setToolTipText(@Nullable String text);

  default @Nullable String getToolTipText() {
    return null;
  }
}
