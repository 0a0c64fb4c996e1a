package com.intellij.lang.javascript.evaluation;

import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the types that stand for the type of a piece of code, to be evaluated in a context.
 */
public final class JSCodeBasedTypeFactory {
  private JSCodeBasedTypeFactory() {
  }

  /** The type of the element as the type evaluator finds it in the context. */
  public static @NotNull JSPsiBasedTypeOfType getPsiBasedType(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    return new JSPsiBasedTypeOfType(element);
  }
}
