// Stand-in for the host platform's ActionButton: a toolbar button that shows an action's presentation and performs the action when clicked.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.HelpTooltip;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import java.awt.Dimension;

public class ActionButton extends JButton {
  public static final Key<HelpTooltip> CUSTOM_HELP_TOOLTIP = Key.create("CUSTOM_HELP_TOOLTIP");
  public static final Key<Boolean> HIDE_DROPDOWN_ICON = Key.create("HIDE_DROPDOWN_ICON");

  public ActionButton(@NotNull AnAction action, @NotNull Presentation presentation, @NotNull String place, @NotNull Dimension minimumSize) {
    super(presentation.getIcon());
    setMinimumSize(minimumSize);
    addActionListener(e -> action.actionPerformed(AnActionEvent.createFromDataContext(place, presentation, DataContext.EMPTY_CONTEXT)));
  }

  /** Whether the button draws the small arrow that marks a group with a popup. */
  protected boolean shallPaintDownArrow() {
    return false;
  }
}
