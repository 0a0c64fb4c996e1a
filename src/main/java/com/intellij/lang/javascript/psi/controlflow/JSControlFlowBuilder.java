package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the control flow of one scope (a function or a file): an entry instruction at the scope, one instruction for each
 * JavaScript element of the scope in source order, and an exit instruction. Nested scopes (inner functions) get flows of
 * their own and are one instruction here. Each instruction leads to the next one; branches and jumps are not told apart.
 */
public class JSControlFlowBuilder {
  private final List<InstructionImpl> myInstructions = new ArrayList<>();

  public @NotNull ControlFlow buildControlFlow(@NotNull JSControlFlowScope scope) {
    myInstructions.clear();
    addInstruction(scope);
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      visit(child);
    }
    addInstruction(null);
    Instruction[] instructions = myInstructions.toArray(new Instruction[0]);
    return () -> instructions;
  }

  private void visit(@NotNull PsiElement element) {
    if (element instanceof JSElement) {
      addInstruction(element);
    }
    if (element instanceof JSControlFlowScope) return;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      visit(child);
    }
  }

  private void addInstruction(@Nullable PsiElement element) {
    InstructionImpl instruction = new InstructionImpl(element, myInstructions.size());
    if (!myInstructions.isEmpty()) {
      InstructionImpl previous = myInstructions.get(myInstructions.size() - 1);
      previous.mySuccessors.add(instruction);
      instruction.myPredecessors.add(previous);
    }
    myInstructions.add(instruction);
  }

  private static final class InstructionImpl implements Instruction {
    private final @Nullable PsiElement myElement;
    private final int myNum;
    private final List<Instruction> mySuccessors = new ArrayList<>(1);
    private final List<Instruction> myPredecessors = new ArrayList<>(1);

    private InstructionImpl(@Nullable PsiElement element, int num) {
      myElement = element;
      myNum = num;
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
}
