// Stand-in for the host platform's EditorModificationUtilEx: inserts text at an editor's caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class EditorModificationUtilEx {
  private EditorModificationUtilEx() {
  }

  /** Inserts the text at the caret and puts the caret after it; returns the caret offset. */
  public static int insertStringAtCaret(@NotNull Editor editor, @NotNull String s, boolean toProcessOverwriteMode) {
    return insertStringAtCaret(editor, s, toProcessOverwriteMode, s.length());
  }

  /** Inserts the text at the caret and moves the caret by the shift from where the text starts; returns the new caret offset. */
  public static int insertStringAtCaret(@NotNull Editor editor, @NotNull String s, boolean toProcessOverwriteMode, int caretShift) {
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, s);
    editor.getCaretModel().moveToOffset(offset + caretShift);
    return offset + caretShift;
  }
}
