/*
 * PSI node for an EL unary expression. The operand is its first expression child, and the
 * operator's token type is looked up by the shared parser utility. EL-aware visitors get
 * visitELUnaryExpression.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.jsp.el.ELParserUtil;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.jsp.el.ELUnaryExpression;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ELUnaryExpressionImpl extends ELExpressionImpl implements ELUnaryExpression {
  public ELUnaryExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor){
    visitor.visitELUnaryExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof ELGeneratedVisitor) {
      accept((ELGeneratedVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Returns null when the operand child is missing, so callers must check the result before using
   * it.
   */
  @Nullable
  public ELExpression getELExpression() {
    return findChildByClass(ELExpression.class);
  }

  /**
   * The utility performs the lookup, and the result is an element type rather than token text.
   */
  public IElementType getOperationSign() {
    return ELParserUtil.getOperationSign(this);
  }

}
