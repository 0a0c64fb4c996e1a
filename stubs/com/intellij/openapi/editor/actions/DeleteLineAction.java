// Stand-in for the host platform's DeleteLineAction (action EditorDeleteLine): deletes the caret's line of the editor.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public class DeleteLineAction extends AnAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    e.getPresentation().setEnabled(editor != null && editor.getDocument().isWritable());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;
    Document document = editor.getDocument();
    // Only the primary caret's line is deleted, and a selection is ignored, while the platform
    // deletes the lines of every caret and every line a selection spans.
    int line = document.getLineNumber(editor.getCaretModel().getOffset());
    int start = document.getLineStartOffset(line);
    int end = line + 1 < document.getLineCount() ? document.getLineStartOffset(line + 1) : document.getTextLength();
    WriteAction.run(() -> document.deleteString(start, end));
  }
}
