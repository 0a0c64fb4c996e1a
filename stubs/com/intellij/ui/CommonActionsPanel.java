// Stand-in for the host platform's CommonActionsPanel: the toolbar of a decorated table (plain Swing: a row of buttons).
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JPanel;
import java.awt.FlowLayout;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CommonActionsPanel extends JPanel {
  /** The standard buttons. */
  public enum Buttons {ADD, REMOVE, EDIT, UP, DOWN}

  private final Map<Buttons, AnActionButton> myButtons = new EnumMap<>(Buttons.class);

  CommonActionsPanel(@NotNull Map<Buttons, AnActionButton> buttons, @NotNull List<AnAction> extraActions) {
    super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    myButtons.putAll(buttons);
    for (AnActionButton button : buttons.values()) addButton(button);
    for (AnAction action : extraActions) addButton(action);
  }

  private void addButton(@NotNull AnAction action) {
    JButton button = new JButton(action.getTemplateText(), action.getTemplatePresentation().getIcon());
    if (action instanceof AnActionButton actionButton) actionButton.setContextComponent(button);
    // A click runs the action directly with an empty data context; the platform's toolbar calls
    // each action's update to enable or hide its button, which this stub never does.
    button.addActionListener(e -> action.actionPerformed(AnActionEvent.createFromAnAction(action, null, ActionPlaces.UNKNOWN, DataContext.EMPTY_CONTEXT)));
    add(button);
  }

  public @Nullable AnActionButton getAnActionButton(@NotNull Buttons button) {
    return myButtons.get(button);
  }
}
