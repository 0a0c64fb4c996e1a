/*
 * PSI node for an EL logical-or binary expression that sends generated visitors to
 * visitELBinaryOrExpression and otherwise relies on the binary expression base for dispatch and
 * operand lookup.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELBinaryOrExpression;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ELBinaryOrExpressionImpl extends ELBinaryExpressionImpl implements ELBinaryOrExpression {

  public ELBinaryOrExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELBinaryOrExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not generated reach the base dispatch, so EL element visitors still treat
    // this as a binary expression.
    if (visitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    // Lists all direct EL expression children in source order, with an empty list when there are
    // none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }
}
