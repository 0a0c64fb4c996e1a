// Stand-in for the host platform's CallInlineCompletionAction: asks the editor's inline completion handler for a suggestion at the caret.
package com.intellij.codeInsight.inline.completion;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CallInlineCompletionAction extends EditorAction {
  public CallInlineCompletionAction() {
    super(new CallInlineCompletionHandler());
  }

  public static class CallInlineCompletionHandler extends EditorActionHandler {
    /** Asks the editor's inline completion handler (when one is installed) for a suggestion at the caret. */
    @Override
    protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
      InlineCompletionHandler handler = InlineCompletion.INSTANCE.getHandlerOrNull(editor);
      if (handler == null) return;
      handler.invoke(new InlineCompletionEvent.DirectCall(editor, caret != null ? caret : editor.getCaretModel().getCurrentCaret(), dataContext));
    }
  }
}
