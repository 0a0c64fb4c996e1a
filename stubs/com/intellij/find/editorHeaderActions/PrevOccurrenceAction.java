// Stand-in for the host platform's PrevOccurrenceAction: the find bar's action that selects the previous match.
package com.intellij.find.editorHeaderActions;

import com.intellij.find.SearchSession;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Selects the previous match of the find bar's session, enabled only when that session has
 * matches; this stub has a fixed text and no icon or shortcut, unlike the platform's action, which
 * takes those of the IDE's previous-occurrence action.
 */
public class PrevOccurrenceAction extends AnAction {
  public PrevOccurrenceAction() {
    super("Previous Occurrence");
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    SearchSession session = e.getData(SearchSession.KEY);
    e.getPresentation().setEnabled(session != null && session.hasMatches());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    SearchSession session = e.getData(SearchSession.KEY);
    if (session == null) return;
    session.searchBackward();
  }
}
