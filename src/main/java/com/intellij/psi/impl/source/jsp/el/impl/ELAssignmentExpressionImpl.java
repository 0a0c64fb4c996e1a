/*
 * PSI node for an EL assignment expression; a generated visitor gets its dedicated visit call,
 * while any other visitor falls through to the inherited accept logic of the expression base
 * class.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELAssignmentExpression;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ELAssignmentExpressionImpl extends ELExpressionImpl implements ELAssignmentExpression {

  public ELAssignmentExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELAssignmentExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // The type check comes first so generated visitors reach visitELAssignmentExpression rather
    // than the superclass's generic dispatch.
    if (visitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    // Builds a fresh list of the direct children that are EL expressions, in source order; it is
    // empty when there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }
}
