// Stand-in for the host platform's ClientProperty: puts client properties on Swing components.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public final class ClientProperty {
  private ClientProperty() {
  }

  public static void put(@NotNull JComponent component, @NotNull Object key, @Nullable Object value) {
    component.putClientProperty(key, value);
  }
}
