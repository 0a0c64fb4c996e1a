// Stand-in for the host platform's CustomStatusBarWidget: a status bar widget that paints its own component.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface CustomStatusBarWidget extends StatusBarWidget {
  @NotNull JComponent getComponent();

  @Override
  default void install(@NotNull StatusBar statusBar) {
  }

  /** The widget shows its component, not a presentation. */
  @Override
  default @Nullable WidgetPresentation getPresentation() {
    return null;
  }
}
