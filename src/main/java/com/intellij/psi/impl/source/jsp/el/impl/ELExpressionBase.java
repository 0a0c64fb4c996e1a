/*
 * Base PSI element for EL nodes: it takes its language from its parent, sends visitors to a
 * generic EL callback, reports no type class by default and builds a debug name from its runtime
 * class name.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.jsp.el.ELLanguage;
import com.intellij.psi.jsp.el.ELElementVisitor;
import com.intellij.psi.jsp.el.ELExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ELExpressionBase extends ASTWrapperPsiElement implements ELExpression {

  public ELExpressionBase(ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public Language getLanguage() {
    PsiElement parent = getParent();
    // The language is resolved up the tree through each parent, and ELLanguage is used only when
    // no parent exists.
    return parent == null? ELLanguage.INSTANCE: parent.getLanguage();
  }

  public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
    if(psiElementVisitor instanceof ELElementVisitor) ((ELElementVisitor)psiElementVisitor).visitELExpression(this);
    else psiElementVisitor.visitElement(this);
  }

  @Nullable
  public Class getTypeClass() { return null; }

  public String toString() {
    String simpleName = getClass().getSimpleName();
    // For example ELLiteralExpressionImpl trims to ELLiteralExpression and then prints as
    // ELLiteral, while any class starting with ELBinary collapses to the single name
    // ELBinaryExpression.
    String name = StringUtil.trimEnd(simpleName, "Impl");
    if (name.startsWith("ELBinary")) {
      return "ELBinaryExpression";
    }
    if ("ELLiteralExpression".equals(name) || "ELParameterListExpression".equals(name)) {
      return StringUtil.trimEnd(name, "Expression");
    }
    return name;
  }
}
