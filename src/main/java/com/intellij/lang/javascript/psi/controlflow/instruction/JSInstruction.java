package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One node of a JavaScript control flow: the element it stands at (null for the exit), its number in the flow and the edges
 * to and from it.
 */
public class JSInstruction implements Instruction {
  private final @Nullable PsiElement myElement;
  private final int myNum;
  private final List<Instruction> mySuccessors = new ArrayList<>(1);
  private final List<Instruction> myPredecessors = new ArrayList<>(1);

  public JSInstruction(@Nullable PsiElement element, int num) {
    myElement = element;
    myNum = num;
  }

  /**
   * Adds the edge from this instruction to the next one.
   */
  public void addSucc(@NotNull JSInstruction next) {
    mySuccessors.add(next);
    next.myPredecessors.add(this);
  }

  @Override
  public @Nullable PsiElement getElement() {
    return myElement;
  }

  @Override
  public @NotNull Collection<Instruction> allSucc() {
    return mySuccessors;
  }

  @Override
  public @NotNull Collection<Instruction> allPred() {
    return myPredecessors;
  }

  @Override
  public int num() {
    return myNum;
  }
}
