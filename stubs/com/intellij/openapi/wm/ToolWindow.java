// Stand-in for the host platform's ToolWindow: a side panel of the IDE frame.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface ToolWindow {
  @NotNull JComponent getComponent();

  void show();

  /**
   * Shows the tool window, then runs the runnable when one is given.
   */
  default void activate(@org.jetbrains.annotations.Nullable Runnable runnable) {
    show();
    if (runnable != null) runnable.run();
  }
}
