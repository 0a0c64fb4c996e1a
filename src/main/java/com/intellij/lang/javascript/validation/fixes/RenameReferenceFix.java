package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.PsiElementRenameHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Renames the unresolved reference the problem is reported on, through the rename refactoring, so that it can be given
 * the name of a declared symbol.
 */
public class RenameReferenceFix implements LocalQuickFix {
  @NotNull
  @Override
  public String getFamilyName() {
    return JavaScriptBundle.message("javascript.fix.rename.reference");
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    JSReferenceExpression reference = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), JSReferenceExpression.class, false);
    if (reference == null) return;
    new PsiElementRenameHandler().invoke(project, new PsiElement[]{reference}, null);
  }
}
