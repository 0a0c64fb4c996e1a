package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCallInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCaseBlockInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSEntryPointInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSLoopJunctionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSModificationInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSReadWriteInstruction;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeGuard;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the control flow of one scope (a function or a file): an entry instruction at the scope, one instruction for each
 * JavaScript element of the scope in source order, and an exit instruction. Nested scopes (inner functions) get flows of
 * their own and are one instruction here. Each instruction leads to the next one, but for the branches of an if statement:
 * each starts with a condition instruction (the condition true, or false) and both lead to what follows the statement. A
 * switch leads from its expression to a case-block instruction at each clause; a clause's body follows on from the one
 * before it unless that ends in a break, and an empty clause's case block starts the run of the next one. A loop starts with
 * a loop junction that the end of its body jumps back to; what follows the loop is reached from its body's end, from before
 * its body (no turn taken) and from its breaks. An unlabeled break leads out of the innermost switch or loop; other jumps
 * are not told apart. Names read or written get read/write instructions, calls call instructions: an assignment and a
 * declaration write after the reads of their value (`x += 1` reads and writes), a for-in statement writes its variable, and
 * so does a destructuring assignment (`[a, b] = c`) to each name in its pattern; the operand of `x++` or `--x` is read and
 * written. `a.push(v)`, `a.unshift(v)` and `a[i] = v` get a modification instruction after them.
 */
public class JSControlFlowBuilder {
  private final List<JSInstruction> myInstructions = new ArrayList<>();
  /** The instructions that lead to the next one added. */
  private List<JSInstruction> myPending = new ArrayList<>();
  /** The instructions that end in a break, for each switch or loop around the element being visited (innermost first). */
  private final Deque<List<JSInstruction>> myBreaks = new ArrayDeque<>();

  public @NotNull JSControlFlowService.JSControlFlow buildControlFlow(@NotNull JSControlFlowScope scope) {
    myInstructions.clear();
    myPending = new ArrayList<>();
    myBreaks.clear();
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
    JSLoopJunctionInstruction junction = element instanceof JSLoopStatement ? new JSLoopJunctionInstruction(element, myInstructions.size()) : null;
    if (junction != null) addInstruction(junction);
    if (element instanceof JSElement && !writesAfterValue) {
      addInstruction(createInstruction(element, myInstructions.size()));
    }
    if (element instanceof JSControlFlowScope) return;
    if (element instanceof JSIfStatement) {
      visitIfStatement((JSIfStatement)element);
      return;
    }
    if (element instanceof JSBreakStatement && !myBreaks.isEmpty() && element.getNode().findChildByType(JSTokenTypes.IDENTIFIER) == null) {
      myBreaks.peek().addAll(myPending);
      myPending = new ArrayList<>();
      return;
    }
    if (element instanceof JSSwitchStatement || junction != null) myBreaks.push(new ArrayList<>());
    if (element instanceof JSSwitchStatement) {
      visitSwitchStatement((JSSwitchStatement)element);
    }
    else {
      // the body of a loop but a do-while is its last statement; the loop may be left before it
      PsiElement body = junction != null && !(element instanceof JSDoWhileStatement)
                        ? ContainerUtil.getLastItem(PsiTreeUtil.getChildrenOfTypeAsList(element, JSStatement.class)) : null;
      List<JSInstruction> beforeBody = List.of();
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child == body) beforeBody = myPending;
        visit(child);
      }
      if (junction != null) {
        for (JSInstruction end : myPending) junction.addJumpPred(end);
        myPending = new ArrayList<>(myPending);
        myPending.addAll(beforeBody);
      }
    }
    if (element instanceof JSSwitchStatement || junction != null) {
      List<JSInstruction> after = new ArrayList<>(myPending);
      after.addAll(myBreaks.pop());
      myPending = after;
    }
    if (writesAfterValue) addInstruction(createInstruction(element, myInstructions.size()));
    JSExpression modified = getModifiedArray(element);
    if (modified != null) addInstruction(new JSModificationInstruction(element, myInstructions.size(), modified));
  }

  private void visitSwitchStatement(@NotNull JSSwitchStatement statement) {
    JSExpression expression = statement.getSwitchExpression();
    if (expression != null) visit(expression);
    List<JSInstruction> head = myPending;
    List<JSInstruction> fallThrough = List.of();
    JSCaseBlockInstruction startBlock = null;
    boolean hasDefault = false;
    JSCaseClause[] clauses = statement.getCaseClauses();
    for (int i = 0; i < clauses.length; i++) {
      myPending = head;
      JSCaseBlockInstruction block = new JSCaseBlockInstruction(clauses[i], myInstructions.size(), i, startBlock);
      addInstruction(block);
      // a clause's body is reached from its case block and from the end of the clause before it
      myPending = new ArrayList<>(myPending);
      myPending.addAll(fallThrough);
      for (PsiElement child = clauses[i].getFirstChild(); child != null; child = child.getNextSibling()) {
        visit(child);
      }
      boolean empty = PsiTreeUtil.getChildOfType(clauses[i], JSStatement.class) == null;
      startBlock = empty ? block.getStartBlock() : null;
      fallThrough = empty ? List.of() : myPending;
      hasDefault |= clauses[i].getCaseExpression() == null;
    }
    // without a default clause the switch may take no clause
    if (!hasDefault && clauses.length > 0) {
      myPending = new ArrayList<>(myPending);
      myPending.addAll(head);
    }
  }

  /** The array changed in place by `a.push(v)`, `a.unshift(v)` (the reference `a.push`) or `a[i] = v` (the reference `a`); else null. */
  private static @Nullable JSExpression getModifiedArray(@NotNull PsiElement element) {
    if (element instanceof JSCallExpression) {
      JSExpression method = ((JSCallExpression)element).getMethodExpression();
      return method instanceof JSReferenceExpression && ((JSReferenceExpression)method).getQualifier() != null &&
             TypeScriptTypeGuard.isPushOrUnshiftName(((JSReferenceExpression)method).getReferenceName()) ? method : null;
    }
    JSDefinitionExpression definition = element instanceof JSAssignmentExpression ? ((JSAssignmentExpression)element).getDefinitionExpression() : null;
    JSExpression target = definition != null ? definition.getExpression() : null;
    JSExpression array = target instanceof JSIndexedPropertyAccessExpression ? ((JSIndexedPropertyAccessExpression)target).getQualifier() : null;
    return array instanceof JSReferenceExpression ? array : null;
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
