// Stand-in for the host platform's ToggleUseSoftWrapsToolbarAction: turns soft wraps of an editor on and off.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import org.jetbrains.annotations.NotNull;

public class ToggleUseSoftWrapsToolbarAction extends ToggleAction {
  private boolean mySelected;

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    return mySelected;
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    mySelected = state;
  }
}
