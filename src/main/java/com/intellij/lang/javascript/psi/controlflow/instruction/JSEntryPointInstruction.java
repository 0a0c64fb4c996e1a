package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The first instruction of the flow of a scope (a function or a file).
 */
public final class JSEntryPointInstruction extends JSInstruction {
  public JSEntryPointInstruction(@NotNull PsiElement scope, int num) {
    super(scope, num);
  }

  public @NotNull PsiElement getScope() {
    //noinspection ConstantConditions
    return getElement();
  }
}
