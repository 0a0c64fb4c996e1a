package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Casts an expression to a type: the cast text is written in the form the context's dialect reads.
 */
public class JSInsertCastFix {
  /**
   * A type assertion of the expression text: "<Type>expr", or "expr as Type" in JSX, where an
   * angle bracket would open a tag.
   */
  @NotNull
  public static String getCast(@NotNull String type, @NotNull String expression, @NotNull PsiElement context) {
    if (DialectDetector.isJSX(context)) {
      return expression + " as " + type;
    }
    return "<" + type + ">" + expression;
  }
}
