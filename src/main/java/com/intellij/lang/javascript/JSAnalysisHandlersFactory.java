/*
 * Hands out the checkers, visitors, problem reporter and suppressor that JavaScript analysis uses.
 * forElement picks the factory registered for the element's dialect and falls back to one shared
 * default; the other methods are overridable and build a new checker or visitor on each call.
 * getTypeChecker(ProblemsHolder) ties two of them together by wrapping the holder with
 * getProblemReporter and passing that to the overridable getTypeChecker, so a dialect that
 * overrides either part changes this path too.
 */
package com.intellij.lang.javascript;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.inspections.JSInspectionSuppressor;
import com.intellij.lang.javascript.validation.JSAnnotatingVisitor;
import com.intellij.lang.javascript.validation.JSFunctionSignatureChecker;
import com.intellij.lang.javascript.validation.JSKeywordHighlighterVisitor;
import com.intellij.lang.javascript.validation.JSProblemReporter;
import com.intellij.lang.javascript.validation.JSReferenceChecker;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the checkers the JavaScript inspections and annotators analyse code with; a dialect registers its own variants under
 * JavaScript.analysisHandlersFactory, other code gets these.
 */
public class JSAnalysisHandlersFactory {
  /**
   * Extension point keyed by language; forLanguage looks up the factory registered for one
   * dialect.
   */
  public static final LanguageExtension<JSAnalysisHandlersFactory> EP_NAME = new LanguageExtension<>("JavaScript.analysisHandlersFactory");
  /**
   * Shared fallback used when no factory is registered; the class has no instance fields, so one
   * instance serves every caller.
   */
  private static final JSAnalysisHandlersFactory DEFAULT_INSTANCE = new JSAnalysisHandlersFactory();
  /**
   * One suppressor is shared by every factory that does not override getInspectionSuppressor.
   */
  private static final InspectionSuppressor DEFAULT_SUPPRESSOR = new JSInspectionSuppressor();

  public static @NotNull JSAnalysisHandlersFactory forElement(@NotNull PsiElement element) {
    Language dialect = DialectDetector.languageOfElement(element);
    // Yields null when nothing is registered for the detected dialect, which the next line turns
    // into the default.
    JSAnalysisHandlersFactory factory = EP_NAME.forLanguage(dialect);
    return factory != null ? factory : DEFAULT_INSTANCE;
  }

  /** Reports straight into the inspection's holder; a problem without a highlight type takes the profile's level. */
  public @NotNull JSProblemReporter<Void> getProblemReporter(ProblemsHolder holder) {
    return (place, rangeWithinElement, message, highlightType, fixes) -> {
      holder.registerProblem(place, message, highlightType != null ? highlightType : ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                             rangeWithinElement, fixes);
      // The reporter's result type is Void, so each report returns null.
      return null;
    };
  }

  public @NotNull <T> JSTypeChecker getTypeChecker(@NotNull JSProblemReporter<T> problemReporter) {
    return new JSTypeChecker(problemReporter);
  }

  /**
   * Final so that this path always runs through the two overridable methods instead of being
   * replaced.
   */
  public final @NotNull JSTypeChecker getTypeChecker(@NotNull ProblemsHolder holder) {
    return getTypeChecker(getProblemReporter(holder));
  }

  public @NotNull JSAnnotatingVisitor createAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    return new JSAnnotatingVisitor(psiElement, holder);
  }

  public JSKeywordHighlighterVisitor createKeywordHighlighterVisitor(@NotNull HighlightInfoHolder holder,
                                                                     @NotNull DialectOptionHolder dialectOptionHolder) {
    return new JSKeywordHighlighterVisitor(holder, dialectOptionHolder);
  }

  public @NotNull JSReferenceChecker getReferenceChecker(@NotNull JSProblemReporter<?> reporter) {
    return new JSReferenceChecker(reporter);
  }

  public @NotNull JSFunctionSignatureChecker getFunctionSignatureChecker(@NotNull ProblemsHolder holder, @NotNull JSTypeChecker typeChecker) {
    return new JSFunctionSignatureChecker(typeChecker);
  }

  public @NotNull InspectionSuppressor getInspectionSuppressor() {
    return DEFAULT_SUPPRESSOR;
  }
}
