// Stand-in for the host platform's ExpressionContext: where a template variable's value is computed.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public interface ExpressionContext {
  Project getProject();

  @Nullable Editor getEditor();

  int getStartOffset();

  /** The value another variable of the template has now; none outside a template session. */
  default @Nullable TextResult getVariableValue(String variableName) {
    return null;
  }

  default @Nullable PsiElement getPsiElementAtStartOffset() {
    Editor editor = getEditor();
    if (editor == null) return null;
    PsiFile file = PsiDocumentManager.getInstance(getProject()).getPsiFile(editor.getDocument());
    return file == null ? null : file.findElementAt(getStartOffset());
  }
}
