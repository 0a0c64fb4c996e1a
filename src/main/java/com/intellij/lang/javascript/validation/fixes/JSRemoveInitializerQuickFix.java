/*
 * Finds the nearest initializer owner at or above the element the problem points to and hands it
 * to JSRefactoringUtil.removeInitializer; nothing happens when there is no such owner.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the initializer of the declaration the problem was reported on, with its {@code =}.
 */
public class JSRemoveInitializerQuickFix implements LocalQuickFix {
  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.fix.remove.initializer");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The non-strict lookup also accepts the reported element itself when it is the owner, and
    // otherwise walks up its parents.
    JSInitializerOwner owner = PsiTreeUtil.getNonStrictParentOfType(descriptor.getPsiElement(), JSInitializerOwner.class);
    if (owner != null) JSRefactoringUtil.removeInitializer(owner);
  }
}
