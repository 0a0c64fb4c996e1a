package com.intellij.lang.javascript.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

public interface JSPrefixExpression extends JSExpression {
  /** The operator token ({@code !}, {@code typeof}, {@code ++}); null where there is none. */
  default @Nullable IElementType getOperationSign() {
    ASTNode first = getNode().getFirstChildNode();
    return first != null ? first.getElementType() : null;
  }

  /** The operand; null where the code is incomplete. */
  default @Nullable JSExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
