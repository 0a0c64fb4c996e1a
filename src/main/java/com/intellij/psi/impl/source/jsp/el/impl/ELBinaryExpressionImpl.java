/*
 * Base PSI node for EL binary expressions that reads its operands and operator from the child AST
 * nodes on each call instead of storing them, so results always follow the current tree; typed
 * subclasses add their own visitor dispatch.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.ELElementType;
import com.intellij.psi.jsp.el.ELBinaryExpression;
import com.intellij.psi.jsp.el.ELElementVisitor;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELTokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class ELBinaryExpressionImpl extends ELExpressionImpl implements ELBinaryExpression{

  public ELBinaryExpressionImpl(ASTNode node) {
    super(node);
  }

  public String toString() {
    return "ELBinaryExpression";
  }

  /**
   * The left operand is the first child in the expression set, or null when there is no such
   * child.
   */
  public ELExpression getLOperand() {
    ASTNode[] children = getNode().getChildren(ELElementType.JSP_EL_EXPRESSIONS);
    return (ELExpression)(children.length > 0 ? children[0].getPsi() : null);
  }

  /**
   * A right operand exists only with exactly two expression children; one child, such as a missing
   * right side, or three children give null.
   */
  public ELExpression getROperand() {
    ASTNode[] children = getNode().getChildren(ELElementType.JSP_EL_EXPRESSIONS);
    return (ELExpression)(children.length == 2 ? children[1].getPsi() : null);
  }

  /**
   * Yields the operator's element type only when exactly one binary operation token is a child;
   * zero or several give null.
   */
  public IElementType getOperationSign() {
    final ASTNode[] children = getNode().getChildren(ELTokenType.JSP_EL_BINARY_OPERATIONS);
    return children.length == 1 ? children[0].getElementType() : null;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not EL-aware get the generic visitElement call.
    if (visitor instanceof ELElementVisitor) ((ELElementVisitor)visitor).visitELBinaryExpression(this);
    else visitor.visitElement(this);
  }
}
