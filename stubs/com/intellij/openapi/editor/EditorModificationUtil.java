// Stand-in for the host platform's EditorModificationUtil: whether an editor's document may be changed.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class EditorModificationUtil {
  private EditorModificationUtil() {
  }

  public static boolean requestWriting(@NotNull Editor editor) {
    return editor.getDocument().isWritable();
  }

  public static void moveCaretRelatively(@NotNull Editor editor, int caretShift) {
    CaretModel caretModel = editor.getCaretModel();
    caretModel.moveToOffset(caretModel.getOffset() + caretShift);
  }
}
