// Stand-in for the host platform's NamedColorUtil: named colours of the look and feel.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public final class NamedColorUtil {
  private NamedColorUtil() {
  }

  public static @NotNull Color getErrorForeground() {
    Color color = javax.swing.UIManager.getColor("Label.errorForeground");
    return color != null ? color : Color.RED;
  }

  public static @NotNull Color getInactiveTextColor() {
    Color color = javax.swing.UIManager.getColor("Label.disabledForeground");
    return color != null ? color : Color.GRAY;
  }
}
