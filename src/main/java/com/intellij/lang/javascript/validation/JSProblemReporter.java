package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the JavaScript checkers report a problem: an annotation holder, an inspection's problems holder, or another
 * reporter wrapped around one of them.
 */
public interface JSProblemReporter<T> {
  @Nullable
  T registerProblem(PsiElement place,
                    @Nullable TextRange rangeWithinElement,
                    @NotNull @InspectionMessage String message,
                    @Nullable ProblemHighlightType highlightType,
                    @NotNull LocalQuickFix @NotNull ... fixes);
}
