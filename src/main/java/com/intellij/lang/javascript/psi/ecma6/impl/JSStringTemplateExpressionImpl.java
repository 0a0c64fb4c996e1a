package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a template literal ({@code `a${b}`}): a literal that is no quoted string.
 */
public class JSStringTemplateExpressionImpl extends JSLiteralExpressionImpl implements JSStringTemplateExpression {
  public JSStringTemplateExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSStringTemplateExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
