// Stand-in for the host platform's EditorCopyPasteHelperImpl: puts text into an editor at its caret.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public final class EditorCopyPasteHelperImpl {
  private EditorCopyPasteHelperImpl() {
  }

  /** Inserts the text at the primary caret (in place of its selection), puts the caret after it and returns the range it took. */
  public static @NotNull TextRange insertStringAtCaret(@NotNull Editor editor, @NotNull String text) {
    Caret caret = editor.getCaretModel().getPrimaryCaret();
    int start = caret.getOffset();
    if (editor.getSelectionModel().hasSelection()) {
      start = editor.getSelectionModel().getSelectionStart();
      editor.getDocument().deleteString(start, editor.getSelectionModel().getSelectionEnd());
      editor.getSelectionModel().removeSelection();
    }
    editor.getDocument().insertString(start, text);
    caret.moveToOffset(start + text.length());
    return new TextRange(start, start + text.length());
  }
}
