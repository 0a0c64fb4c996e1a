/*
 * Walks the element's whole subtree with a recursive visitor and answers true at the first call,
 * assignment, yield, or changing prefix or postfix operator. The first hit sets a shared flag and
 * stops the walk, so the rest of the subtree is never visited.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

/**
 * Tells whether evaluating an expression may change the program's state: it holds a call (or {@code new}), an assignment, an
 * increment or decrement, a {@code delete} or a {@code yield}.
 */
public final class SideEffectChecker {
  /**
   * Prefix or postfix signs that change their operand; delete is read as a prefix sign.
   */
  private static final TokenSet CHANGING_OPERATIONS = TokenSet.create(JSTokenTypes.PLUSPLUS, JSTokenTypes.MINUSMINUS, JSTokenTypes.DELETE_KEYWORD);

  private SideEffectChecker() {
  }

  public static boolean mayHaveSideEffects(@NotNull PsiElement element) {
    // A one-element array lets the anonymous visitor set the result.
    boolean[] found = {false};
    element.accept(new JSRecursiveWalkingElementVisitor() {
      private void found() {
        found[0] = true;
        // One hit decides the answer, so the walk ends here.
        stopWalking();
      }

      @Override
      public void visitJSCallExpression(@NotNull JSCallExpression node) {
        // The callee is not inspected; every call counts.
        found();
      }

      @Override
      public void visitJSAssignmentExpression(@NotNull JSAssignmentExpression node) {
        found();
      }

      @Override
      public void visitJSYieldExpression(@NotNull JSYieldExpression node) {
        found();
      }

      @Override
      public void visitJSPrefixExpression(@NotNull JSPrefixExpression node) {
        if (CHANGING_OPERATIONS.contains(node.getOperationSign())) {
          found();
        }
        else {
          // Other signs only read their operand, so the walk goes into it: for -f(), it still
          // finds the call.
          super.visitJSPrefixExpression(node);
        }
      }

      @Override
      public void visitJSPostfixExpression(@NotNull JSPostfixExpression node) {
        // A postfix node with no children gives a null sign, which the set does not match.
        IElementType sign = node.getLastChild() == null ? null : node.getLastChild().getNode().getElementType();
        if (CHANGING_OPERATIONS.contains(sign)) {
          found();
        }
        else {
          super.visitJSPostfixExpression(node);
        }
      }
    });
    return found[0];
  }
}
