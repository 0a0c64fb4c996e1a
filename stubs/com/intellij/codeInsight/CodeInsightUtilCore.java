// Stand-in for the host platform's CodeInsightUtilCore: helpers of code-insight actions over the changed tree.
package com.intellij.codeInsight;

import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public final class CodeInsightUtilCore {
  private CodeInsightUtilCore() {
  }

  /** Commits the element's document; no formatter post-processes changed trees here, so the element itself stays valid and is given back. */
  public static <T extends PsiElement> @Nullable T forcePsiPostprocessAndRestoreElement(@Nullable T element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    if (file == null) return element;
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(file.getProject());
    com.intellij.openapi.editor.Document document = documentManager.getDocument(file);
    if (document != null) documentManager.commitDocument(document);
    return element;
  }
}
