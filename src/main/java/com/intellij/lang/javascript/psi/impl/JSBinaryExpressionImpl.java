/*
 * Finds the operands of a binary expression by their position relative to the operator. The sign
 * is the first child that is not an expression, whitespace or comment. The left operand is the
 * first expression before the sign, and the right operand is the first expression after it. The
 * static helpers take bare AST nodes.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSBinaryExpressionImpl extends JSExpressionImpl implements JSBinaryExpression {
  public JSBinaryExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Any visitor that is not a JavaScript visitor gets the generic element visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSBinaryExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable JSExpression getLOperand() {
    // Null when no expression child comes before the sign.
    ASTNode operand = getLOperandNode(getNode());
    return operand != null ? (JSExpression)operand.getPsi() : null;
  }

  @Override
  public @Nullable JSExpression getROperand() {
    ASTNode operand = getROperandNode(getNode());
    return operand != null ? (JSExpression)operand.getPsi() : null;
  }

  /** The expression child before the operation sign. */
  public static @Nullable ASTNode getLOperandNode(@NotNull ASTNode node) {
    ASTNode sign = getOperationSignNode(node);
    // When no sign is found, sign is null, and the loop returns the first expression child
    // anywhere in the node.
    for (ASTNode child = node.getFirstChildNode(); child != null && child != sign; child = child.getTreeNext()) {
      if (child.getPsi() instanceof JSExpression) return child;
    }
    return null;
  }

  /** The expression child after the operation sign. */
  public static @Nullable ASTNode getROperandNode(@NotNull ASTNode node) {
    ASTNode sign = getOperationSignNode(node);
    // Without a sign there is no right operand. A node holding only one operand therefore has a
    // left operand and a null right one.
    for (ASTNode child = sign != null ? sign.getTreeNext() : null; child != null; child = child.getTreeNext()) {
      if (child.getPsi() instanceof JSExpression) return child;
    }
    return null;
  }

  /** The first child that is neither an operand, white space nor a comment. */
  public static @Nullable ASTNode getOperationSignNode(@NotNull ASTNode node) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // For a + b, the children are a, whitespace, +, whitespace and b, so + is returned as the
      // sign.
      if (!(child.getPsi() instanceof JSExpression) && !JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(child.getElementType())) return child;
    }
    return null;
  }
}
