/*
 * PSI node for an EL addition binary expression that sends generated visitors to
 * visitELBinaryAdditionExpression and inherits operand and operator lookup from the binary
 * expression base.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELBinaryAdditionExpression;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ELBinaryAdditionExpressionImpl extends ELBinaryExpressionImpl implements ELBinaryAdditionExpression {

  public ELBinaryAdditionExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELBinaryAdditionExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Other visitors go to the base accept, which still calls visitELBinaryExpression for EL
    // element visitors and visitElement otherwise.
    if (visitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    // Returns every EL expression child in order, whatever their count, and an empty list when
    // none exist.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }
}
