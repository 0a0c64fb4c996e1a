package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A read of a name, or a write to it (an assignment, a declaration with its value).
 */
public class JSReadWriteInstruction extends JSInstruction {
  private final @NotNull ReadWriteAccessDetector.Access myAccess;

  public JSReadWriteInstruction(@NotNull PsiElement element, int num, @NotNull ReadWriteAccessDetector.Access access) {
    super(element, num);
    myAccess = access;
  }

  public @NotNull ReadWriteAccessDetector.Access getAccess() {
    return myAccess;
  }
}
