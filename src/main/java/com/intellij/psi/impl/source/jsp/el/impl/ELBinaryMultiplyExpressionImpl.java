/*
 * PSI node for an EL multiplication binary expression that sends generated visitors to
 * visitELBinaryMultiplyExpression and inherits operand and operator lookup from the binary
 * expression base.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELBinaryMultiplyExpression;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ELBinaryMultiplyExpressionImpl extends ELBinaryExpressionImpl implements ELBinaryMultiplyExpression {

  public ELBinaryMultiplyExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELBinaryMultiplyExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Falls back to the base accept, which calls visitELBinaryExpression for EL element visitors
    // and visitElement for others.
    if (visitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    // Holds every EL expression child in order; unlike getROperand it does not require exactly
    // two, and it is empty if none exist.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }
}
