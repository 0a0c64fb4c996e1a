// Stand-in for the host platform's ActionButtonWithText: a toolbar button showing its action's text, performing it when clicked.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import java.awt.Dimension;

/**
 * A JButton here rather than an ActionButton subclass as on the platform, and its text and icon
 * stay as first given.
 */
public class ActionButtonWithText extends JButton {
  public ActionButtonWithText(@NotNull AnAction action, @NotNull Presentation presentation, @NotNull String place, @NotNull Dimension minimumSize) {
    super(presentation.getText(), presentation.getIcon());
    setMinimumSize(minimumSize);
    addActionListener(e -> {
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, DataManager.getInstance().getDataContext(this));
      action.update(event);
      if (event.getPresentation().isEnabled()) action.actionPerformed(event);
    });
  }
}
