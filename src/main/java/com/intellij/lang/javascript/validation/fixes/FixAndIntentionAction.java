package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A fix offered both for a reported problem and as an intention at the caret: either way it acts on one element.
 */
public abstract class FixAndIntentionAction implements LocalQuickFix, IntentionAction {
  @Override
  public @NotNull String getName() {
    return getText();
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    applyFix(project, descriptor.getPsiElement(), null);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return editor != null && file != null && file.findElementAt(editor.getCaretModel().getOffset()) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    if (!isAvailable(project, editor, file)) return;
    applyFix(project, file.findElementAt(editor.getCaretModel().getOffset()), editor);
  }

  /** Does the fix on the problem's element, or on the element at the caret; the editor is null for a quick fix. */
  public abstract void applyFix(@NotNull Project project, @NotNull PsiElement psiElement, @Nullable Editor editor);
}
