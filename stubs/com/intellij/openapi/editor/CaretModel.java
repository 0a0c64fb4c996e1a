// Stand-in for the host platform's CaretModel: the carets of an editor (one here).
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.CaretListener;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface CaretModel {
  @NotNull Caret getPrimaryCaret();

  @NotNull Caret getCurrentCaret();

  @NotNull List<Caret> getAllCarets();

  default int getCaretCount() {
    return getAllCarets().size();
  }

  default int getOffset() {
    return getCurrentCaret().getOffset();
  }

  default void moveToOffset(int offset) {
    getCurrentCaret().moveToOffset(offset);
  }

  default void moveToOffset(int offset, boolean locateBeforeSoftWrap) {
    getCurrentCaret().moveToOffset(offset, locateBeforeSoftWrap);
  }

  default void moveToLogicalPosition(@NotNull LogicalPosition pos) {
    getCurrentCaret().moveToLogicalPosition(pos);
  }

  default @NotNull LogicalPosition getLogicalPosition() {
    return getCurrentCaret().getLogicalPosition();
  }

  default @NotNull VisualPosition getVisualPosition() {
    return getCurrentCaret().getVisualPosition();
  }

  default int getVisualLineStart() {
    return getCurrentCaret().getVisualLineStart();
  }

  default int getVisualLineEnd() {
    return getCurrentCaret().getVisualLineEnd();
  }

  void addCaretListener(@NotNull CaretListener listener);

  void addCaretListener(@NotNull CaretListener listener, @NotNull Disposable parentDisposable);

  void removeCaretListener(@NotNull CaretListener listener);

  /**
   * Does not make each caret current while the action runs, as the platform does, so getOffset()
   * inside the action reads the current caret.
   */
  default void runForEachCaret(@NotNull java.util.function.Consumer<? super Caret> action) {
    for (Caret caret : getAllCarets()) action.accept(caret);
  }
}
