/*
 * PSI node for a semicolon-separated sequence of EL expressions. It exposes its parts as a list
 * and sends EL-aware visitors to visitELSemicolonExpression.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.jsp.el.ELSemicolonExpression;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ELSemicolonExpressionImpl extends ELExpressionImpl implements ELSemicolonExpression {
  public ELSemicolonExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor){
    visitor.visitELSemicolonExpression(this);
  }

  /**
   * Visitors that are not EL-aware fall back to the superclass accept.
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
   * Collects only direct children, in source order, so each nested expression counts as one
   * element, and returns an empty list when there are none.
   */
  @NotNull
  public List<ELExpression> getELExpressionList(){
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }

}
