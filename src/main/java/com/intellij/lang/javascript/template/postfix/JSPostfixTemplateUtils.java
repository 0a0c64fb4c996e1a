/*
 * Supplies filters and expression selectors shared by the postfix templates. Selectors are built
 * in layers: a base selector walks up the PSI parents of the context element to collect candidate
 * expressions. selectorWithFeature then wraps any selector with a dialect-feature and context
 * check, so a template that does not apply reports no expressions at all. Each selector's
 * hasExpression asks only whether getExpressions is non-empty, so the two always agree.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Conditions and expression selectors shared by the JavaScript and TypeScript postfix templates.
 */
public final class JSPostfixTemplateUtils {
  /** Any expression but a literal. */
  public static final Condition<PsiElement> DEFAULT_AND_NON_LITERAL_CONDITION =
    element -> element instanceof JSExpression && !(element instanceof JSLiteralExpression);

  /**
   * True where DialectDetector reports the element as TypeScript code.
   */
  public static final Condition<PsiElement> TYPESCRIPT_CONDITION = element -> DialectDetector.isTypeScript(element);

  /** Any expression but {@code this}. */
  public static final Condition<PsiElement> DEFAULT_FILTER = element -> element instanceof JSExpression && !(element instanceof JSThisExpression);

  /**
   * Accepts only this expressions, which are exactly the expressions DEFAULT_FILTER rejects.
   */
  public static final Condition<PsiElement> THIS_FILTER = element -> element instanceof JSThisExpression;

  private JSPostfixTemplateUtils() {
  }

  /** The outermost expression that holds the context element, where the filter accepts it. */
  @NotNull
  public static PostfixTemplateExpressionSelector selectorTopmostExpression(@NotNull Condition<PsiElement> filter) {
    return new PostfixTemplateExpressionSelector() {
      @Override
      public boolean hasExpression(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset) {
        return !getExpressions(context, copyDocument, newOffset).isEmpty();
      }

      @NotNull
      @Override
      public List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
        // The walk keeps the last expression seen and stops at the first non-expression above one,
        // giving the top of the unbroken chain of expressions over the context. Example: for
        // foo(a.b) with the context inside b, the walk passes the identifier leaf, records a.b,
        // then meets the argument list and stops, giving a.b.
        PsiElement topmost = null;
        // Non-expressions met before any expression are passed over, and the walk never goes above
        // the file.
        for (PsiElement element = context; element != null && !(element instanceof PsiFile); element = element.getParent()) {
          if (element instanceof JSExpression) topmost = element;
          else if (topmost != null) break;
        }
        // The filter sees only the topmost expression; if it rejects that one, nothing is offered,
        // not even a smaller expression.
        return topmost != null && filter.value(topmost) ? List.of(topmost) : Collections.emptyList();
      }
    };
  }

  /** The semicolon that ends the statement where the expression stood as a whole statement (it is replaced with it). */
  @NotNull
  public static String endTemplate(@NotNull PsiElement element) {
    // JSCodeStyleSettings gives the semicolon text, so the result follows the project's code
    // style; an expression nested in anything else gets none.
    return element.getParent() instanceof JSExpressionStatement ? JSCodeStyleSettings.getSemicolon(element) : "";
  }

  /**
   * The expressions that end at the caret, from the context element outwards (innermost first),
   * that the condition accepts.
   */
  @NotNull
  public static PostfixTemplateExpressionSelector selectorAllExpressionsWithCurrentOffset(@NotNull Condition<PsiElement> condition) {
    return new PostfixTemplateExpressionSelector() {
      @Override
      public boolean hasExpression(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset) {
        return !getExpressions(context, copyDocument, newOffset).isEmpty();
      }

      @NotNull
      @Override
      public List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
        List<PsiElement> result = new ArrayList<>();
        for (PsiElement element = context; element != null && !(element instanceof PsiFile); element = element.getParent()) {
          // The walk stops at the first ancestor that ends elsewhere; every ancestor above it ends
          // at least that far, so none could end at the offset. Example: with the caret after b in
          // a.b + c, b and a.b are collected, and a.b + c ends after c and stops the walk.
          if (element.getTextRange().getEndOffset() != offset) break;
          // Non-expressions that end at the offset, such as the identifier leaf, are walked
          // through without being added.
          if (element instanceof JSExpression && condition.value(element)) result.add(element);
        }
        return result;
      }
    };
  }

  /**
   * The selector's expressions where the context's dialect has the feature (any dialect where it is null) and the condition,
   * where given, accepts the context.
   */
  @NotNull
  public static PostfixTemplateExpressionSelector selectorWithFeature(@NotNull PostfixTemplateExpressionSelector selector,
                                                                      @Nullable JSLanguageFeature feature,
                                                                      @Nullable Condition<PsiElement> condition) {
    return new PostfixTemplateExpressionSelector() {
      @Override
      public boolean hasExpression(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset) {
        // The context check runs first, so the wrapped selector's walk is skipped where the
        // template cannot apply.
        return isAvailable(context) && selector.hasExpression(context, copyDocument, newOffset);
      }

      @NotNull
      @Override
      public List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
        return isAvailable(context) ? selector.getExpressions(context, document, offset) : Collections.emptyList();
      }

      private boolean isAvailable(@NotNull PsiElement context) {
        // Example: with LET_DEFINITIONS and no condition, a context in a dialect without let gives
        // false, and the template is not offered there.
        return (feature == null || DialectDetector.hasFeature(context, feature)) && (condition == null || condition.value(context));
      }
    };
  }
}
