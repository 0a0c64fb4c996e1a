/*
 * Represents an EL data list node whose items are its direct ELExpression children; it adds only
 * typed visitor dispatch and the item accessor.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELDataList;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ELDataListImpl extends ELExpressionBase implements ELDataList {

  public ELDataListImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELDataList(this);
  }

  public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
    if(psiElementVisitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)psiElementVisitor);
    else super.accept(psiElementVisitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    // Only direct children are listed, in tree order, so nested expressions are not flattened, and
    // an empty list comes back when there are no items.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }
}
