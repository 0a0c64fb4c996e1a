// Stand-in for the JavaScript inspections plug-in's InspectionJSFix: the base of its quick fixes, applied to the problem they were made for.
package com.sixrr.inspectjs;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class InspectionJSFix implements LocalQuickFix {
  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    if (!descriptor.getPsiElement().isValid()) return;
    doFix(project, descriptor);
  }

  protected abstract void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor);
}
