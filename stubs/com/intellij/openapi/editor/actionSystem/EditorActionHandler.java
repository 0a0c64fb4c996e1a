// Stand-in for the host platform's EditorActionHandler: what an editor action does in an editor, at a caret.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorActionHandler {
  public boolean isEnabled(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
    return true;
  }

  public final void execute(@NotNull Editor editor, @Nullable Caret contextCaret, DataContext dataContext) {
    doExecute(editor, contextCaret, dataContext);
  }

  protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
  }
}
