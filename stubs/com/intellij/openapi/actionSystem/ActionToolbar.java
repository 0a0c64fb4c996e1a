// Stand-in for the host platform's ActionToolbar: a row of buttons for a group's actions (see host.PlainActionToolbar).
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ActionToolbar {
  int NOWRAP_LAYOUT_POLICY = 0;
  int WRAP_LAYOUT_POLICY = 1;
  int AUTO_LAYOUT_POLICY = 2;

  @NotNull JComponent getComponent();

  /** The smallest size of the toolbar's buttons; the stand-in's buttons keep their preferred size. */
  default void setMinimumButtonSize(@NotNull java.awt.Dimension size) {
  }

  @NotNull String getPlace();

  @Nullable JComponent getTargetComponent();

  void setTargetComponent(@Nullable JComponent component);

  int getLayoutPolicy();

  void setLayoutPolicy(int layoutPolicy);

  void updateActionsImmediately();

  default void setMiniMode(boolean minimalMode) {
  }

  default void setReservePlaceAutoPopupIcon(boolean reserve) {
  }

  @NotNull ActionGroup getActionGroup();
}
