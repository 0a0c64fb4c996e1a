/*
 * Supplies the TypeScript versions of the JavaScript analysis handlers: the annotating visitor,
 * keyword highlighter, reference checker, type checker, function signature checker and inspection
 * suppressor. Each override builds a new TypeScript checker or visitor, except the suppressor,
 * which is a shared instance. The checkers receive the problem reporter passed to them, so where
 * problems go is decided by that reporter. getProblemReporter gives an adapter that sends problems
 * to a ProblemsHolder, which ties inspection-based checking to these checkers.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSAnalysisHandlersFactory;
import com.intellij.lang.javascript.validation.JSAnnotatingVisitor;
import com.intellij.lang.javascript.validation.JSFunctionSignatureChecker;
import com.intellij.lang.javascript.validation.JSKeywordHighlighterVisitor;
import com.intellij.lang.javascript.validation.JSProblemReporter;
import com.intellij.lang.javascript.validation.JSReferenceChecker;
import com.intellij.lang.javascript.validation.JSReferenceProblemReporter;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.lang.javascript.validation.TypeScriptKeywordHighlighterVisitor;
import com.intellij.lang.javascript.validation.TypeScriptReferenceChecker;
import com.intellij.lang.typescript.inspections.TypeScriptDefaultInspectionSuppressor;
import com.intellij.lang.typescript.validation.TypeScriptFunctionSignatureChecker;
import com.intellij.lang.typescript.validation.TypeScriptTypeChecker;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptAnalysisHandlersFactory extends JSAnalysisHandlersFactory {
  @NotNull
  @Override
  public JSAnnotatingVisitor createAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    // A new visitor is created per call for the element being annotated, so no visitor state is
    // shared between annotation passes.
    return new TypeScriptAnnotatingVisitor(psiElement, holder);
  }

  @Override
  public JSKeywordHighlighterVisitor createKeywordHighlighterVisitor(@NotNull HighlightInfoHolder holder,
                                                                     @NotNull DialectOptionHolder dialectOptionHolder) {
    // The keyword highlighter is built from the highlight holder alone.
    return new TypeScriptKeywordHighlighterVisitor(holder);
  }

  @Override
  @NotNull
  public JSReferenceChecker getReferenceChecker(@NotNull JSProblemReporter<?> reporter) {
    // The reference checker reports through whatever reporter the caller supplies, such as the one
    // from getProblemReporter.
    return new TypeScriptReferenceChecker(reporter);
  }

  @Override
  @NotNull
  public JSProblemReporter<Void> getProblemReporter(ProblemsHolder holder) {
    // Returns null because the reporter is typed Void; the real effect is the registration on the
    // ProblemsHolder.
    return new JSProblemReporter<Void>() {
      @Nullable
      @Override
      public Void registerProblem(PsiElement place, TextRange rangeWithinElement, @NotNull @InspectionMessage String message, @Nullable ProblemHighlightType highlightType, @NotNull LocalQuickFix @NotNull ... fixes) {
        // Fixes are handed to JSReferenceProblemReporter first, before the problem itself is
        // registered with the holder.
        JSReferenceProblemReporter.registerFixes(place, fixes);
        // A null highlight type becomes GENERIC_ERROR_OR_WARNING, so the holder always gets a
        // non-null type and the inspection's configured level applies.
        if (highlightType == null) {
          highlightType = ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
        }
        // The range is relative to place and is passed after the highlight type, matching the
        // ProblemsHolder signature.
        holder.registerProblem(place, message, highlightType, rangeWithinElement, fixes);
        return null;
      }
    };
  }

  @Override
  @NotNull
  public <T> JSTypeChecker getTypeChecker(@NotNull JSProblemReporter<T> problemReporter) {
    // Generic in T so one type checker can feed reporters with different result types, such as the
    // Void one above.
    return new TypeScriptTypeChecker(problemReporter);
  }

  @NotNull
  @Override
  public JSFunctionSignatureChecker getFunctionSignatureChecker(@NotNull ProblemsHolder holder, @NotNull JSTypeChecker typeChecker) {
    // Signature checks are built on the supplied type checker.
    return new TypeScriptFunctionSignatureChecker(typeChecker);
  }

  @NotNull
  @Override
  public InspectionSuppressor getInspectionSuppressor() {
    // Always the same static instance, so callers share one suppressor.
    return TypeScriptDefaultInspectionSuppressor.TS_INSTANCE;
  }
}
