package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSBinaryExpressionImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

public interface JSBinaryExpression extends JSExpression {
  /** The operand before the operation sign. */
  @Nullable JSExpression getLOperand();

  /** The operand after the operation sign; null while it is not typed yet. */
  @Nullable JSExpression getROperand();

  /** The operation sign's node; null where the code is incomplete. */
  default @Nullable ASTNode getOperationNode() {
    return JSBinaryExpressionImpl.getOperationSignNode(getNode());
  }

  /** The operation sign's token type; null where the code is incomplete. */
  default @Nullable IElementType getOperationSign() {
    ASTNode sign = JSBinaryExpressionImpl.getOperationSignNode(getNode());
    return sign != null ? sign.getElementType() : null;
  }
}
