// Stand-in for the host platform's ToggleMatchCase: the find bar's action that turns case-sensitive matching on and off.
package com.intellij.find.editorHeaderActions;

import com.intellij.find.SearchSession;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public class ToggleMatchCase extends AnAction {
  public ToggleMatchCase() {
    super("Match Case");
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    SearchSession session = e.getData(SearchSession.KEY);
    e.getPresentation().setEnabled(session != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    SearchSession session = e.getData(SearchSession.KEY);
    if (session == null) return;
    session.getFindModel().setCaseSensitive(!session.getFindModel().isCaseSensitive());
  }
}
