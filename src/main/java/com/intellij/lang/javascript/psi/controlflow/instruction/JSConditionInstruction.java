package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The start of the branch taken where a condition is true (value) or false.
 */
public final class JSConditionInstruction extends JSInstruction {
  private final boolean myValue;

  public JSConditionInstruction(@NotNull PsiElement condition, int num, boolean value) {
    super(condition, num);
    myValue = value;
  }

  public boolean getValue() {
    return myValue;
  }
}
