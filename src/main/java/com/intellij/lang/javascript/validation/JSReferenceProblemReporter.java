package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports the problems of unresolved references into an inspection's problems holder.
 */
public class JSReferenceProblemReporter implements JSProblemReporter<Void> {
  private final @NotNull ProblemsHolder myHolder;

  public JSReferenceProblemReporter(@NotNull ProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public @Nullable Void registerProblem(PsiElement referenceNameElement,
                                        @Nullable TextRange rangeWithinElement,
                                        @NotNull @InspectionMessage String message,
                                        @Nullable ProblemHighlightType highlightType,
                                        @NotNull LocalQuickFix @NotNull ... fixes) {
    myHolder.registerProblem(myHolder.getManager().createProblemDescriptor(
      referenceNameElement, rangeWithinElement, message,
      highlightType != null ? highlightType : ProblemHighlightType.GENERIC_ERROR_OR_WARNING, myHolder.isOnTheFly(), fixes));
    return null;
  }

  /** Readies the fixes of an unresolved reference at its place before a holder takes them; none of them needs readying yet. */
  public static void registerFixes(@NotNull PsiElement place, @NotNull LocalQuickFix @NotNull ... fixes) {
  }
}
