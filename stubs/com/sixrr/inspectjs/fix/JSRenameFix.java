// Stand-in for the JavaScript inspections plug-in's JSRenameFix: starts the rename of the element a problem names.
package com.sixrr.inspectjs.fix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.sixrr.inspectjs.InspectionJSFix;

import org.jetbrains.annotations.NotNull;

public class JSRenameFix extends InspectionJSFix {
  @Override
  public @NotNull String getFamilyName() {
    return "Rename";
  }

  @Override
  protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiNamedElement element = PsiTreeUtil.getNonStrictParentOfType(descriptor.getPsiElement(), PsiNamedElement.class);
    if (element == null) return;
    new PsiElementRenameHandler().invoke(project, new PsiElement[]{element}, null);
  }
}
