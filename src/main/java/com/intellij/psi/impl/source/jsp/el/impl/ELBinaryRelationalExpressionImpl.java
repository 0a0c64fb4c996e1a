/*
 * PSI node for an EL relational binary expression that sends generated visitors to
 * visitELBinaryRelationalExpression and inherits operand and operator lookup from the binary
 * expression base class.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELBinaryRelationalExpression;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ELBinaryRelationalExpressionImpl extends ELBinaryExpressionImpl implements ELBinaryRelationalExpression {

  public ELBinaryRelationalExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELBinaryRelationalExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Other visitors go through the base accept, which gives EL element visitors
    // visitELBinaryExpression and everything else visitElement.
    if (visitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    // Returns all EL expression children in order, whatever their count, and empty when the node
    // has none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }
}
