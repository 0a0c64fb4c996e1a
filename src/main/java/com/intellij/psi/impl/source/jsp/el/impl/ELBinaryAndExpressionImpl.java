/*
 * PSI node for an EL logical-and binary expression that sends generated visitors to
 * visitELBinaryAndExpression and otherwise defers to the binary expression base for dispatch and
 * operand lookup.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELBinaryAndExpression;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ELBinaryAndExpressionImpl extends ELBinaryExpressionImpl implements ELBinaryAndExpression {

  public ELBinaryAndExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELBinaryAndExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // A visitor that is not generated falls back to the base dispatch, so EL element visitors
    // still see it as a binary expression.
    if (visitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    // Unlike the base operand getters, this list has no two-child limit and holds all EL
    // expression children.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }
}
