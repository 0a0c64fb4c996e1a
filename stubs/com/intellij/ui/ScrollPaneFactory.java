// Stand-in for the host platform's ScrollPaneFactory: makes scroll panes.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JScrollPane;
import java.awt.Component;

public final class ScrollPaneFactory {
  private ScrollPaneFactory() {
  }

  public static @NotNull JScrollPane createScrollPane(Component view) {
    return new JScrollPane(view);
  }
}
