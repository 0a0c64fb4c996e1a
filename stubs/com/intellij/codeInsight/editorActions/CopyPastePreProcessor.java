// Stand-in for the host platform's CopyPastePreProcessor: changes the text put on the clipboard on copy and the text inserted on paste.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CopyPastePreProcessor {
  /** The text to copy instead, or null to copy the text as it is. */
  @Nullable
  String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text);

  @NotNull
  String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText);

  /** Whether every document is committed before the paste is preprocessed. */
  default boolean requiresAllDocumentsToBeCommitted(@NotNull Editor editor, @NotNull Project project) {
    return true;
  }
}
