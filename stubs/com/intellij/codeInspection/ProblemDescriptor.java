// Stand-in for the host platform's ProblemDescriptor: one problem an inspection found, at an element of a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  @NotNull PsiElement getPsiElement();

  @NotNull String getDescriptionTemplate();

  @NotNull ProblemHighlightType getHighlightType();

  LocalQuickFix @NotNull [] getFixes();

  boolean isAfterEndOfLine();

  /** The part of the element the problem is reported on; null for the whole element. */
  default @Nullable TextRange getTextRangeInElement() {
    return null;
  }
}
