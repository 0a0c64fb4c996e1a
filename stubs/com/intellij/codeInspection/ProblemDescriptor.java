// Stand-in for the host platform's ProblemDescriptor: one problem an inspection found, at an element of a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface ProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  @NotNull PsiElement getPsiElement();

  @NotNull String getDescriptionTemplate();

  @NotNull ProblemHighlightType getHighlightType();

  LocalQuickFix @NotNull [] getFixes();

  boolean isAfterEndOfLine();
}
