// Stand-in for the host platform's ActionPopupMenu: a context menu made from an action group.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
  @NotNull JPopupMenu getComponent();

  @NotNull String getPlace();

  @NotNull ActionGroup getActionGroup();
}
