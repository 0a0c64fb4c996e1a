/*
 * Supplies the caret view of a text-editor adapter over a diagram, where the only caret stands for
 * the selected diagram element. The caret is rebuilt on every request from the editor's last
 * active value or, failing that, the single selected node's element, with a shared empty caret
 * when neither exists. Caret queries and per-caret actions funnel through getCurrentCaret, so
 * callers always see exactly one caret.
 */
package com.intellij.uml.editors;

import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretAction;
import com.intellij.openapi.editor.CaretState;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.impl.ImaginaryCaretModel;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.NamedColorUtil;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiagramTextEditorAdapterCaretModel extends ImaginaryCaretModel {
  private final @NotNull DiagramTextEditorAdapter myEditor;
  /**
   * Shared fallback returned whenever no element can be found, so the caret getters never return
   * null.
   */
  private final @NotNull DiagramTextEditorAdapterEmptyCaret myEmptyCaret = new DiagramTextEditorAdapterEmptyCaret(this);

  DiagramTextEditorAdapterCaretModel(@NotNull DiagramTextEditorAdapter editor) {
    super(editor);
    myEditor = editor;
  }

  @Override
  protected @NotNull DiagramTextEditorAdapter getEditor() {
    return myEditor;
  }

  public TextAttributes getTextAttributes() {
    // Plain style with the focused list-selection foreground color; a new instance is built on
    // each call.
    TextAttributes color = new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, NamedColorUtil.getListSelectionForeground(true)).toTextAttributes();

    return color;
  }

  public boolean supportsMultipleCarets() {
    return false;
  }

  public int getMaxCaretCount() {
    return 1;
  }

  /**
   * A new caret object is created on each call, so two calls for the same element return different
   * instances; a selected node whose identifying element is not a PsiElement ends in the empty
   * caret.
   */
  public @NotNull Caret getCurrentCaret() {
    // the last active value wins, otherwise the single selected node's PSI element
    return myEditor.getLastActiveValue()
      .or(() -> Optional.ofNullable(DiagramSelectionService.getInstance().getSingleSelectedNode(myEditor.getBuilder()))
        .map(it -> it.getIdentifyingElement())
        .map(it -> ObjectUtils.tryCast(it, PsiElement.class)))
      .<Caret>map(it -> new DiagramCaretForSelectedElement(this, it))
      .orElse(myEmptyCaret);
  }

  public @NotNull Caret getPrimaryCaret() {
    return getCurrentCaret();
  }

  @Override
  public int getCaretCount() {
    return super.getCaretCount();
  }

  public @NotNull List<Caret> getAllCarets() {
    // Always one element, the empty caret included, matching getMaxCaretCount of 1.
    return List.of(getCurrentCaret());
  }

  public @Nullable Caret getCaretAt(@NotNull VisualPosition pos) {return null;}

  public @NotNull List<CaretState> getCaretsAndSelections() {
    Caret currentCaret = getCurrentCaret();
    // The caret's selection start and end offsets are converted to logical positions of the
    // adapter editor, while the caret's own logical position is used as is.
    return List.of(new CaretState(currentCaret.getLogicalPosition(),
                                  getEditor().offsetToLogicalPosition(currentCaret.getSelectionStart()),
                                  getEditor().offsetToLogicalPosition(currentCaret.getSelectionEnd())));

  }

  public void removeSecondaryCarets() {

  }

  public void addCaretListener(@NotNull CaretListener listener) {

  }

  public void removeCaretListener(@NotNull CaretListener listener) {

  }

  public void runForEachCaret(@NotNull CaretAction action) {
    action.perform(getCurrentCaret());
  }

  /**
   * reverseOrder has no effect with a single caret.
   */
  public void runForEachCaret(@NotNull CaretAction action,
                              boolean reverseOrder) {
    action.perform(getCurrentCaret());
  }

  public void runBatchCaretOperation(@NotNull Runnable runnable) {

  }
}
