package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationCache;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type a declaration's code gives it where none is written: a function's written return type, else the type its first
 * typed returned expression evaluates to; a variable's declared type, else its initializer's; an expression's evaluated type.
 * Null where none is found (a function returning nothing has none).
 */
public final class TypeFromUsageDetector {
  private TypeFromUsageDetector() {
  }

  public static @Nullable JSType detectTypeFromUsage(@NotNull PsiElement element) {
    if (element instanceof JSFunction function) {
      if (function.getReturnType() != null) return function.getReturnType();
      for (JSExpression returned : JSStubBasedPsiTreeUtil.findReturnedExpressions(function)) {
        JSType type = evaluate(returned);
        if (type != null) return type;
      }
      return null;
    }
    if (element instanceof JSVariable variable) {
      if (variable.getJSType() != null) return variable.getJSType();
      return variable.getInitializer() != null ? evaluate(variable.getInitializer()) : null;
    }
    return element instanceof JSExpression ? evaluate((JSExpression)element) : null;
  }

  private static @Nullable JSType evaluate(@NotNull JSExpression expression) {
    JSTypeEvaluationResult result = JSEvaluationCache.getElementType(expression, new JSEvaluateContext(expression.getContainingFile()));
    return result == null || result.getResults().isEmpty() ? null : result.getResults().get(0).getTypeOrAdditionalType();
  }
}
