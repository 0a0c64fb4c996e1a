/*
 * Supplies the toolbar actions of a diagram editor. The shared default instance returns a new
 * empty group on each call, so a toolbar built from it has no actions unless a subclass overrides
 * createToolbarActions.
 */
package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the toolbar of a diagram editor.
 */
public class DiagramToolbarActionsProvider {
  private static final DiagramToolbarActionsProvider DEFAULT = new DiagramToolbarActionsProvider();

  public static @NotNull DiagramToolbarActionsProvider getDefaultInstance() {
    return DEFAULT;
  }

  /**
   * A new group per call, so a caller can add to it without touching the group of any other
   * toolbar.
   */
  public @NotNull DefaultActionGroup createToolbarActions(@NotNull DiagramBuilder builder) {
    return new DefaultActionGroup();
  }
}
