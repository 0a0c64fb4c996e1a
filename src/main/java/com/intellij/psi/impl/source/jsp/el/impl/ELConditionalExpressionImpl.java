/*
 * Exposes a conditional EL expression node whose operands are its direct ELExpression children,
 * picked out by position. The branch getters read the child list afresh on each call and return
 * null when the tree holds too few children, so a partly typed expression still gives a usable
 * node.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELConditionalExpression;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ELConditionalExpressionImpl extends ELExpressionImpl implements ELConditionalExpression {

  public ELConditionalExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELConditionalExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
    // Generated visitors get the typed visitELConditionalExpression callback; any other visitor
    // falls through to the generic dispatch in the superclass.
    if(psiElementVisitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)psiElementVisitor);
    else super.accept(psiElementVisitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }

  @Override
  public @Nullable ELExpression getThen() {
    List<ELExpression> expressions = getELExpressionList();
    // The first child expression is never returned here; with exactly two children getThen returns
    // the second and getElse returns null.
    return expressions.size() < 2 ? null : expressions.get(1);
  }

  public @Nullable ELExpression getElse() {
    List<ELExpression> expressions = getELExpressionList();
    return expressions.size() < 3 ? null : expressions.get(2);
  }
}
