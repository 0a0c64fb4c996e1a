/*
 * PSI node for a parenthesized EL expression. Visitors reach it through either accept overload.
 * The wrapped inner expression is read back as its first expression child.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.jsp.el.ELParenthesizedExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ELParenthesizedExpressionImpl extends ELExpressionImpl implements ELParenthesizedExpression {
  public ELParenthesizedExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor){
    visitor.visitELParenthesizedExpression(this);
  }

  /**
   * Generic platform visitors go to the superclass, and only EL-aware visitors get the typed
   * visitELParenthesizedExpression callback.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof ELGeneratedVisitor) {
      accept((ELGeneratedVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Returns null when the node has no expression child.
   */
  @Nullable
  public ELExpression getELExpression() {
    return findChildByClass(ELExpression.class);
  }

}
