// Stand-in for the host platform's ToolWindow: a side panel of the IDE frame.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface ToolWindow {
  /** Set on a tab to show its icon in the tab's title. */
  com.intellij.openapi.util.Key<Boolean> SHOW_CONTENT_ICON = com.intellij.openapi.util.Key.create("ContentIcon");

  @NotNull JComponent getComponent();

  @NotNull com.intellij.openapi.project.Project getProject();

  @NotNull String getId();

  /** The tabs of the tool window. */
  @NotNull com.intellij.ui.content.ContentManager getContentManager();

  void show();

  /**
   * Shows the tool window, then runs the runnable when one is given.
   */
  default void activate(@org.jetbrains.annotations.Nullable Runnable runnable) {
    show();
    if (runnable != null) runnable.run();
  }
}
