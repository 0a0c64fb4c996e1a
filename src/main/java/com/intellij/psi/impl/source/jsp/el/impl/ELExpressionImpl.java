/*
 * Abstract base for generated EL expression nodes that routes generated visitors to
 * visitELExpression and all others to the base class's generic dispatch; subclasses override the
 * typed accept to reach their own visit method.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class ELExpressionImpl extends ELExpressionBase implements ELExpression {

  public ELExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
    if(psiElementVisitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)psiElementVisitor);
    else super.accept(psiElementVisitor);
  }


}
