// Stand-in for the host platform's NonTrivialActionGroup: an action group that is shown only while one of its children is.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.ActionGroupUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import org.jetbrains.annotations.NotNull;

public class NonTrivialActionGroup extends DefaultActionGroup {
  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setVisible(!ActionGroupUtil.getActiveActions(this, e).isEmpty());
  }
}
