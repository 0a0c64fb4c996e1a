// Stand-in for the host platform's ActionButton: a toolbar button that shows an action's presentation and performs the action when clicked.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.HelpTooltip;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ActionButton extends JComponent {
  public static final Key<HelpTooltip> CUSTOM_HELP_TOOLTIP = Key.create("CUSTOM_HELP_TOOLTIP");
  public static final Key<Boolean> HIDE_DROPDOWN_ICON = Key.create("HIDE_DROPDOWN_ICON");

  private final AnAction myAction;
  private final Presentation myPresentation;

  public ActionButton(@NotNull AnAction action, @NotNull Presentation presentation, @NotNull String place, @NotNull Dimension minimumSize) {
    myAction = action;
    myPresentation = presentation;
    setMinimumSize(minimumSize);
    setPreferredSize(minimumSize);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (isEnabled()) action.actionPerformed(AnActionEvent.createFromDataContext(place, presentation, DataContext.EMPTY_CONTEXT));
      }
    });
  }

  /** Clicks the button, as the user does. */
  public void doClick() {
    MouseEvent click = new MouseEvent(this, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false);
    for (java.awt.event.MouseListener listener : getMouseListeners()) listener.mouseClicked(click);
  }

  public @NotNull AnAction getAction() {
    return myAction;
  }

  public Icon getIcon() {
    return myPresentation.getIcon();
  }

  /** Whether the button draws the small arrow that marks a group with a popup. */
  protected boolean shallPaintDownArrow() {
    return false;
  }
}
