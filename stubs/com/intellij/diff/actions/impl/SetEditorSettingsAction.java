// Stand-in for the host platform's SetEditorSettingsAction: the diff viewer's editor settings (the stand-in's viewers have none to set).
package com.intellij.diff.actions.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public class SetEditorSettingsAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}
