// Stand-in for the host platform's ActionToolbar: a row of buttons for a group's actions (see host.PlainActionToolbar).
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ActionToolbar {
  int NOWRAP_LAYOUT_POLICY = 0;
  int WRAP_LAYOUT_POLICY = 1;
  int AUTO_LAYOUT_POLICY = 2;

  /** A client property of a toolbar button: it is drawn in the smaller variant. */
  String SMALL_VARIANT_PROPERTY = "ActionToolbar.smallVariant";

  /** The client property of a toolbar component that holds its toolbar. */
  String TOOLBAR_PROPERTY = "ActionToolbar.toolbar";

  /** The smallest size of a toolbar button. */
  java.awt.Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new java.awt.Dimension(22, 22);

  /** The data context the toolbar holding the component gives its actions. */
  static @NotNull DataContext getDataContextFor(@Nullable java.awt.Component component) {
    return com.intellij.ide.DataManager.getInstance().getDataContext(component);
  }

  /** The toolbar whose component holds the component, or null. */
  static @Nullable ActionToolbar findToolbarBy(@Nullable java.awt.Component component) {
    for (java.awt.Component c = component; c != null; c = c.getParent()) {
      if (c instanceof JComponent && ((JComponent)c).getClientProperty(TOOLBAR_PROPERTY) instanceof ActionToolbar toolbar) return toolbar;
    }
    return null;
  }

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

  /** Adds a listener told after the toolbar has updated its actions, until the disposable is disposed. */
  void addListener(@NotNull ActionToolbarListener listener, @NotNull com.intellij.openapi.Disposable parentDisposable);

  default void setMiniMode(boolean minimalMode) {
  }

  default void setReservePlaceAutoPopupIcon(boolean reserve) {
  }

  @NotNull ActionGroup getActionGroup();
}
