/*
 * Represents an EL lambda node. It gives generated visitors a typed callback and exposes its
 * expression children, its optional parameter block and the variables that ELParserUtil derives
 * for it.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.jsp.el.ELParserUtil;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.jsp.el.ELLambdaExpression;
import com.intellij.psi.jsp.el.ELLambdaParameters;
import com.intellij.psi.jsp.el.ELVariable;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ELLambdaExpressionImpl extends ELExpressionImpl implements ELLambdaExpression {

  public ELLambdaExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELLambdaExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
    if(psiElementVisitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)psiElementVisitor);
    else super.accept(psiElementVisitor);
  }

  @NotNull
  public List<ELExpression> getELExpressionList() {
    // Every direct child that implements ELExpression is returned in tree order, with no split
    // between parameters and body.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELExpression.class);
  }

  public @Nullable ELLambdaParameters getELLambdaParameters() {
    // Yields the first ELLambdaParameters child, or null when the lambda has none.
    return findChildByClass(ELLambdaParameters.class);
  }

  @Override
  public List<ELVariable> getVariables() {
    return ELParserUtil.getVariables(this);
  }
}
