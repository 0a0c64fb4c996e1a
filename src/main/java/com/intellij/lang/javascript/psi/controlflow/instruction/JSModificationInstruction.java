package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A change of an array in place: `a.push(v)` or `a[i] = v`; the expression is the changed reference (`a.push`, `a`).
 */
public final class JSModificationInstruction extends JSInstruction {
  private final @NotNull JSExpression myExpression;

  public JSModificationInstruction(@NotNull PsiElement element, int num, @NotNull JSExpression expression) {
    super(element, num);
    myExpression = expression;
  }

  public @NotNull JSExpression getExpression() {
    return myExpression;
  }
}
