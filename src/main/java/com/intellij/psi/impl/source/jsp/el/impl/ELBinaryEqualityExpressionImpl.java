/*
 * PSI node for an EL equality binary expression that sends generated visitors to
 * visitELBinaryEqualityExpression and inherits left operand, right operand and operator lookup
 * from the binary expression base.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELBinaryEqualityExpression;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ELBinaryEqualityExpressionImpl extends ELBinaryExpressionImpl implements ELBinaryEqualityExpression {

  public ELBinaryEqualityExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELBinaryEqualityExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-generated visitors take the base path: visitELBinaryExpression for EL element visitors,
    // visitElement for anything else.
    if (visitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    // Collects all direct EL expression children in source order, giving an empty list when the
    // node has no operands.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }
}
