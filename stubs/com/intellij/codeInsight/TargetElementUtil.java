// Stand-in for the host platform's TargetElementUtil: the reference under the editor's caret.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the reference exactly at the caret offset, with no adjustment; null without a project or
 * PSI file.
 */
public final class TargetElementUtil {
  private TargetElementUtil() {
  }

  public static @Nullable PsiReference findReference(@NotNull Editor editor) {
    Project project = editor.getProject();
    if (project == null) return null;
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    return file == null ? null : file.findReferenceAt(editor.getCaretModel().getOffset());
  }
}
