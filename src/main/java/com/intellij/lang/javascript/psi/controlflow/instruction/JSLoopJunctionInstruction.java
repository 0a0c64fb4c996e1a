package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The head of a loop: reached from before the loop (regular predecessors) and from the loop's back edges (jumps).
 */
public final class JSLoopJunctionInstruction extends JSInstruction {
  private final List<Instruction> myJumpPredecessors = new ArrayList<>();

  public JSLoopJunctionInstruction(@Nullable PsiElement loop, int num) {
    super(loop, num);
  }

  /**
   * Adds a back edge from the end of the loop's body.
   */
  public void addJumpPred(@NotNull Instruction from) {
    myJumpPredecessors.add(from);
  }

  public @NotNull Collection<Instruction> getRegularPred() {
    return allPred();
  }

  public @NotNull Collection<Instruction> getJumpPred() {
    return myJumpPredecessors;
  }
}
