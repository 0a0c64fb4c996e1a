// Stand-in for the host platform's ScrollToTheEndToolbarAction: keeps a console scrolled to its end while it is on.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public class ScrollToTheEndToolbarAction extends ToggleAction {
  private final Editor myEditor;

  public ScrollToTheEndToolbarAction(@NotNull Editor editor) {
    myEditor = editor;
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    return myEditor.getCaretModel().getOffset() == myEditor.getDocument().getTextLength();
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    if (state) myEditor.getCaretModel().moveToOffset(myEditor.getDocument().getTextLength());
  }
}
