/*
 * PSI node for an EL selection expression. The operand it selects from is the first expression
 * child, and the selected field comes from the shared parser utility. EL visitors go to
 * visitELSelectExpression and all other visitors go to the superclass.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.jsp.el.ELParserUtil;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.jsp.el.ELSelectExpression;
import com.intellij.psi.jsp.el.ELVariable;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ELSelectExpressionImpl extends ELExpressionImpl implements ELSelectExpression {
  public ELSelectExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor){
    visitor.visitELSelectExpression(this);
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
   * Holds the direct expression children in source order, or an empty list rather than null when
   * there are none.
   */
  @NotNull
  public List<ELExpression> getELExpressionList(){
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }

  /**
   * Assumes at least one expression child, because get(0) throws IndexOutOfBoundsException on an
   * empty list.
   */
  @NotNull
  public ELExpression getFrom() {
    return getELExpressionList().get(0);
  }

  @Nullable
  public ELVariable getField() {
    return ELParserUtil.getField(this);
  }
}
