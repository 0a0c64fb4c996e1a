/*
 * PSI node for an EL slice or index expression. Its children are read as an ordered list, with the
 * first as the operand and the second, if present, as the index. Visitors are dispatched the same
 * way as in the other EL nodes.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.jsp.el.ELSliceExpression;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ELSliceExpressionImpl extends ELExpressionImpl implements ELSliceExpression {
  public ELSliceExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor){
    visitor.visitELSliceExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof ELGeneratedVisitor) {
      accept((ELGeneratedVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @NotNull
  public List<ELExpression> getELExpressionList(){
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }

  /**
   * Requires at least one expression child, because get(0) throws on an empty list.
   */
  @NotNull
  public ELExpression getFrom() {
    return getELExpressionList().get(0);
  }

  /**
   * A list of size 1 gives null, while size 2 or more gives the second child, and any further
   * children are ignored.
   */
  @Nullable
  public ELExpression getIndex() {
    List<ELExpression> list = getELExpressionList();
    return list.size() < 2 ? null : list.get(1);
  }
}
