package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCallInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSEntryPointInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSReadWriteInstruction;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the control flow of one scope (a function or a file): an entry instruction at the scope, one instruction for each
 * JavaScript element of the scope in source order, and an exit instruction. Nested scopes (inner functions) get flows of
 * their own and are one instruction here. Each instruction leads to the next one, but for the branches of an if statement:
 * each starts with a condition instruction (the condition true, or false) and both lead to what follows the statement; loops
 * and jumps are not told apart. Names read or written get read/write instructions, calls call instructions: an assignment and a
 * declaration write after the reads of their value (`x += 1` reads and writes), a for-in statement writes its variable, and
 * so does a destructuring assignment (`[a, b] = c`) to each name in its pattern; the operand of `x++` or `--x` is read and written.
 */
public class JSControlFlowBuilder {
  private final List<JSInstruction> myInstructions = new ArrayList<>();
  /** The instructions that lead to the next one added. */
  private List<JSInstruction> myPending = new ArrayList<>();

  public @NotNull JSControlFlowService.JSControlFlow buildControlFlow(@NotNull JSControlFlowScope scope) {
    myInstructions.clear();
    myPending = new ArrayList<>();
    addInstruction(new JSEntryPointInstruction(scope, 0));
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      visit(child);
    }
    addInstruction(new JSInstruction(null, myInstructions.size()));
    Instruction[] instructions = myInstructions.toArray(new Instruction[0]);
    return new JSControlFlowService.JSControlFlow() {
      @Override
      public Instruction @NotNull [] getInstructions() {
        return instructions;
      }

      @Override
      public boolean isCFUnreachable(@NotNull Instruction instruction) {
        return instruction.num() != 0 && instruction.allPred().isEmpty();
      }
    };
  }

  private void visit(@NotNull PsiElement element) {
    boolean writesAfterValue = element instanceof JSAssignmentExpression || element instanceof JSVariable;
    if (element instanceof JSElement && !writesAfterValue) {
      addInstruction(createInstruction(element, myInstructions.size()));
    }
    if (element instanceof JSControlFlowScope) return;
    if (element instanceof JSIfStatement) {
      visitIfStatement((JSIfStatement)element);
      return;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      visit(child);
    }
    if (writesAfterValue) addInstruction(createInstruction(element, myInstructions.size()));
  }

  private void visitIfStatement(@NotNull JSIfStatement statement) {
    JSExpression condition = statement.getCondition();
    if (condition != null) visit(condition);
    List<JSInstruction> beforeBranches = myPending;
    if (condition != null) addInstruction(new JSConditionInstruction(condition, myInstructions.size(), true));
    JSStatement thenBranch = statement.getThenBranch();
    if (thenBranch != null) visit(thenBranch);
    List<JSInstruction> afterThen = myPending;
    myPending = beforeBranches;
    if (condition != null) addInstruction(new JSConditionInstruction(condition, myInstructions.size(), false));
    JSStatement elseBranch = statement.getElseBranch();
    if (elseBranch != null) visit(elseBranch);
    List<JSInstruction> joined = new ArrayList<>(afterThen);
    joined.addAll(myPending);
    myPending = joined;
  }

  private static @NotNull JSInstruction createInstruction(@NotNull PsiElement element, int num) {
    if (element instanceof JSCallExpression) return new JSCallInstruction((JSCallExpression)element, num);
    if (element instanceof JSVariable || element instanceof JSForInStatement) {
      return new JSReadWriteInstruction(element, num, ReadWriteAccessDetector.Access.Write);
    }
    if (element instanceof JSAssignmentExpression) {
      return new JSReadWriteInstruction(element, num, ((JSAssignmentExpression)element).getOperationSign() == JSTokenTypes.EQ
                                                      ? ReadWriteAccessDetector.Access.Write
                                                      : ReadWriteAccessDetector.Access.ReadWrite);
    }
    if (element instanceof JSReferenceExpression && JSDestructuringUtil.parentIsDestructuringAssignmentLHS((JSReferenceExpression)element)) {
      return new JSReadWriteInstruction(element, num, ReadWriteAccessDetector.Access.Write);
    }
    PsiElement parent = element.getParent();
    if (element instanceof JSReferenceExpression && !(parent instanceof JSDefinitionExpression) &&
        !(parent instanceof JSForInStatement && ((JSForInStatement)parent).getVariableExpression() == element)) {
      // the operand of ++ or -- is read and written
      return new JSReadWriteInstruction(element, num, JSReadWriteAccessDetector.ourInstance.getExpressionAccess(element));
    }
    return new JSInstruction(element, num);
  }

  private void addInstruction(@NotNull JSInstruction instruction) {
    for (JSInstruction previous : myPending) {
      previous.addSucc(instruction);
    }
    myInstructions.add(instruction);
    myPending = List.of(instruction);
  }
}
