// Stand-in for the host platform's ClientProperty: puts client properties on Swing components.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/**
 * Wraps client properties; a null component reads as null.
 */
public final class ClientProperty {
  private ClientProperty() {
  }

  public static void put(@NotNull JComponent component, @NotNull Object key, @Nullable Object value) {
    component.putClientProperty(key, value);
  }

  @SuppressWarnings("unchecked")
  public static <T> @Nullable T get(@Nullable JComponent component, @NotNull com.intellij.openapi.util.Key<T> key) {
    return component == null ? null : (T)component.getClientProperty(key);
  }
}
