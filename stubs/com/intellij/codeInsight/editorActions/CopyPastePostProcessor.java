// Stand-in for the host platform's CopyPastePostProcessor: collects data of a copied text and works on it after a paste.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.List;

public abstract class CopyPastePostProcessor<T extends TextBlockTransferableData> {
  public @NotNull List<T> collectTransferableData(@NotNull PsiFile file, @NotNull Editor editor, int @NotNull [] startOffsets, int @NotNull [] endOffsets) {
    return Collections.emptyList();
  }

  public @NotNull List<T> extractTransferableData(@NotNull Transferable content) {
    return Collections.emptyList();
  }

  public void processTransferableData(@NotNull Project project, @NotNull Editor editor, @NotNull RangeMarker bounds, int caretOffset,
                                      @NotNull Ref<? super Boolean> indented, @NotNull List<? extends T> values) {
  }

  /** Whether every document is committed before the data is collected. */
  public boolean requiresAllDocumentsToBeCommitted(@NotNull Editor editor, @NotNull Project project) {
    return true;
  }
}
