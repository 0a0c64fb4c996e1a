package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a spread element ({@code ...a} in an array literal, an argument list or an object literal).
 */
public class JSSpreadExpressionImpl extends JSStubElementImpl<JSStubElement<JSSpreadExpression>> implements JSSpreadExpression {
  public JSSpreadExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSSpreadExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
