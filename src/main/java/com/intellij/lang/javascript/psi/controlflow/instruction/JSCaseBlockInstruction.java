package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The start of the body of a case clause (index in its switch); the start block is the first clause of the run of clauses that
 * fall through into this one.
 */
public final class JSCaseBlockInstruction extends JSInstruction {
  private final int myIndex;
  private final @Nullable JSCaseBlockInstruction myStartBlock;

  public JSCaseBlockInstruction(@NotNull PsiElement clause, int num, int index, @Nullable JSCaseBlockInstruction startBlock) {
    super(clause, num);
    myIndex = index;
    myStartBlock = startBlock;
  }

  public int getIndex() {
    return myIndex;
  }

  public @NotNull JSCaseBlockInstruction getStartBlock() {
    return myStartBlock != null ? myStartBlock : this;
  }

  public @Nullable JSSwitchStatement getSwitchStatement() {
    PsiElement clause = getElement();
    PsiElement parent = clause == null ? null : clause.getParent();
    return parent instanceof JSSwitchStatement ? (JSSwitchStatement)parent : null;
  }
}
