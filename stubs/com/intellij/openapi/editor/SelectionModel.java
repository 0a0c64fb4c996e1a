// Stand-in for the host platform's SelectionModel: the selection of an editor's current caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelectionModel {
  @NotNull Editor getEditor();

  default int getSelectionStart() {
    return getEditor().getCaretModel().getCurrentCaret().getSelectionStart();
  }

  default int getSelectionEnd() {
    return getEditor().getCaretModel().getCurrentCaret().getSelectionEnd();
  }

  default boolean hasSelection() {
    return getEditor().getCaretModel().getCurrentCaret().hasSelection();
  }

  /**
   * The flag is ignored and only the current caret is asked, while the platform asks all carets
   * when it is true.
   */
  default boolean hasSelection(boolean anyCaret) {
    return hasSelection();
  }

  default @Nullable String getSelectedText() {
    return getEditor().getCaretModel().getCurrentCaret().getSelectedText();
  }

  /**
   * The flag is ignored, while the platform joins the text of all carets' selections when it is
   * true.
   */
  default @Nullable String getSelectedText(boolean allCarets) {
    return getSelectedText();
  }

  default void setSelection(int startOffset, int endOffset) {
    getEditor().getCaretModel().getCurrentCaret().setSelection(startOffset, endOffset);
  }

  default void removeSelection() {
    getEditor().getCaretModel().getCurrentCaret().removeSelection();
  }

  /**
   * The flag is ignored, while the platform clears the selection of all carets when it is true.
   */
  default void removeSelection(boolean allCarets) {
    removeSelection();
  }

  default void selectLineAtCaret() {
    getEditor().getCaretModel().getCurrentCaret().selectLineAtCaret();
  }

  default void selectWordAtCaret(boolean honorCamelWordsSettings) {
    getEditor().getCaretModel().getCurrentCaret().selectWordAtCaret(honorCamelWordsSettings);
  }

  default @Nullable LogicalPosition getSelectionStartPosition() {
    return getEditor().offsetToLogicalPosition(getSelectionStart());
  }

  default @Nullable LogicalPosition getSelectionEndPosition() {
    return getEditor().offsetToLogicalPosition(getSelectionEnd());
  }
}
