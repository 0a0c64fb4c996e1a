/*
 * PSI node for an EL set-construction expression that holds a required data-list child. Its type
 * class is computed by the shared parser utility.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.jsp.el.ELParserUtil;
import com.intellij.psi.jsp.el.ELDataList;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.jsp.el.ELSetConstructionExpression;

import org.jetbrains.annotations.NotNull;

public class ELSetConstructionExpressionImpl extends ELExpressionImpl implements ELSetConstructionExpression {
  public ELSetConstructionExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor){
    visitor.visitELSetConstructionExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof ELGeneratedVisitor) {
      accept((ELGeneratedVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * The data-list child is mandatory, so the platform helper fails instead of returning null when
   * it is absent.
   */
  @NotNull
  public ELDataList getELDataList() {
    return findNotNullChildByClass(ELDataList.class);
  }

  /**
   * The utility computes this on every call, and this class does not cache it.
   */
  public Class getTypeClass() {
    return ELParserUtil.getTypeClass(this);
  }

}
