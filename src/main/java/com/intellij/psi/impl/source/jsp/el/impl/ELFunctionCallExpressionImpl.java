/*
 * Models an EL function call whose name parts are its direct ELVariable children and whose
 * arguments sit in an ELParameterList child. The positional getters treat the first variable as
 * the namespace and the second, when present, as the method; name and parameter-list lookups go to
 * ELParserUtil.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.jsp.el.ELParserUtil;
import com.intellij.psi.jsp.el.ELFunctionCallExpression;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.jsp.el.ELParameterList;
import com.intellij.psi.jsp.el.ELVariable;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ELFunctionCallExpressionImpl extends ELExpressionImpl implements ELFunctionCallExpression {

  public ELFunctionCallExpressionImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor) {
    visitor.visitELFunctionCallExpression(this);
  }

  public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
    if(psiElementVisitor instanceof ELGeneratedVisitor) accept((ELGeneratedVisitor)psiElementVisitor);
    else super.accept(psiElementVisitor);
  }

  public @Nullable ELParameterList getELParameterList() {
    // Returns the first ELParameterList child, or null when the call has none.
    return findChildByClass(ELParameterList.class);
  }

  @NotNull
  public List<ELVariable> getELVariableList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ELVariable.class);
  }

  @Override
  @NotNull
  public ELVariable getNamespace() {
    List<ELVariable> variables = getELVariableList();
    // Requires at least one ELVariable child; with none, get(0) throws IndexOutOfBoundsException.
    return variables.get(0);
  }

  @Override
  public @Nullable ELVariable getMethod() {
    List<ELVariable> variables = getELVariableList();
    // With exactly one variable child this returns null; with two or more it returns the second.
    return variables.size() < 2 ? null : variables.get(1);
  }

  @Override
  public String getFunctionName() {
    return ELParserUtil.getFunctionName(this);
  }

  @Override
  public ELParameterList getParameterList() {
    return ELParserUtil.getParameterList(this);
  }
}
