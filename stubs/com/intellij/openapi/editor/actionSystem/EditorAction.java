// Stand-in for the host platform's EditorAction: an action that hands the editor of its context to its handler.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public abstract class EditorAction extends AnAction {
  private final EditorActionHandler myHandler;

  protected EditorAction(@NotNull EditorActionHandler defaultHandler) {
    myHandler = defaultHandler;
  }

  public final @NotNull EditorActionHandler getHandler() {
    return myHandler;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    e.getPresentation().setEnabled(editor != null && myHandler.isEnabled(editor, e.getData(CommonDataKeys.CARET), e.getDataContext()));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;
    // The handler runs directly, while the platform runs it inside an undoable command.
    myHandler.execute(editor, e.getData(CommonDataKeys.CARET), e.getDataContext());
  }
}
