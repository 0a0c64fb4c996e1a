/*
 * PSI element for an assignment, built from an AST node or a stub, with its operands located by
 * the binary-expression node helpers. A shared static helper handles declaration lookup for binary
 * expressions: when resolution reaches the expression from outside, the left side is offered as a
 * declaration or searched, and then the right side is searched. clearCaches also walks a chain of
 * assignments to clear cached data on a function assigned at its end.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.stubs.JSAssignmentExpressionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSAssignmentExpressionImpl extends JSStubElementImpl<JSAssignmentExpressionStub> implements JSAssignmentExpression {
  public JSAssignmentExpressionImpl(final ASTNode node) {
    super(node);
  }

  public JSAssignmentExpressionImpl(final JSAssignmentExpressionStub stub) {
    super(stub, JSStubElementTypes.ASSIGNMENT_EXPRESSION);
  }

  public static boolean processBinaryExpressionDeclarations(@NotNull JSBinaryExpression expr,
                                           @NotNull PsiScopeProcessor processor,
                                           @NotNull ResolveState state,
                                           PsiElement lastParent,
                                           @NotNull PsiElement place) {
    // Runs only when the walk did not come up from one of this expression's own operands; coming
    // from inside, nothing is offered and true lets the walk continue.
    if (lastParent == null || lastParent.getParent() != expr) {
      final JSExpression lOperand = expr.getLOperand();
      if (lOperand != null) {
        // A definition on the left, such as `a` in `a = 1`, is handed to the processor as a
        // declaration itself; any other left operand is searched recursively instead.
        boolean loperandResult = lOperand instanceof JSDefinitionExpression?
          processor.execute(lOperand, state):
          lOperand.processDeclarations(processor, state, lastParent, place);

        // False means the processor wants to stop, so the right operand is not searched and the
        // caller stops too.
        if (!loperandResult) return false;
      }

      final JSExpression rOperand = expr.getROperand();
      if (rOperand != null) {
        // The right operand's result becomes the result; with no right operand, the method returns
        // true after the left side.
        return rOperand.processDeclarations(processor, state, lastParent, place);
      }
    }

    return true;
  }

  @Override
  public void clearCaches() {
    super.clearCaches();
    JSExpression expression = this;
    // For `a = b = function(){}` the loop steps to `b = function(){}`, then to the function and
    // clears its caches; it ends at the first right operand that is not an assignment, including
    // null.
    while (expression instanceof JSAssignmentExpression) {
      expression = ((JSAssignmentExpression)expression).getROperand();
      if (expression instanceof JSFunctionBaseImpl) {
        ((JSFunctionBaseImpl)expression).clearCaches();
      }
    }
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSAssignmentExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     PsiElement lastParent, @NotNull PsiElement place) {
    return processBinaryExpressionDeclarations(this, processor, state, lastParent, place);
  }

  @Override
  public JSExpression getLOperand() {
    // The operand node comes from the shared binary-expression helper and its PSI is cast to
    // JSExpression; a missing node gives null.
    ASTNode operand = JSBinaryExpressionImpl.getLOperandNode(getNode());
    return operand != null ? (JSExpression)operand.getPsi() : null;
  }

  @Override
  public JSExpression getROperand() {
    ASTNode operand = JSBinaryExpressionImpl.getROperandNode(getNode());
    return operand != null ? (JSExpression)operand.getPsi() : null;
  }

  @Override
  @Nullable
  public ASTNode getOperationNode() {
    // The first direct child whose type is in the assignment-operation set, such as `=` or `+=`;
    // null when none is present.
    return getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.ASSIGNMENT_OPERATIONS);
  }

  public JSExpression replace(@NotNull final JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  @Nullable
  public JSDefinitionExpression getDefinitionExpression() {
    // Read from the stub when the element is stub-backed, otherwise from the PSI children; null
    // when the left side is not a definition expression.
    return getStubOrPsiChild(JSStubElementTypes.DEFINITION_EXPRESSION);
  }
}
