// Stand-in for the host platform's Caret: the cursor of an editor with its selection.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Caret extends UserDataHolder {
  @NotNull Editor getEditor();

  @NotNull CaretModel getCaretModel();

  boolean isValid();

  int getOffset();

  void moveToOffset(int offset);

  void moveToOffset(int offset, boolean locateBeforeSoftWrap);

  void moveToLogicalPosition(@NotNull LogicalPosition pos);

  @NotNull LogicalPosition getLogicalPosition();

  @NotNull VisualPosition getVisualPosition();

  int getVisualLineStart();

  int getVisualLineEnd();

  int getSelectionStart();

  int getSelectionEnd();

  /** The selected range; empty at the caret offset when nothing is selected. */
  default @NotNull com.intellij.openapi.util.TextRange getSelectionRange() {
    return new com.intellij.openapi.util.TextRange(getSelectionStart(), getSelectionEnd());
  }

  boolean hasSelection();

  @Nullable String getSelectedText();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();

  void selectLineAtCaret();

  void selectWordAtCaret(boolean honorCamelWordsSettings);
}
