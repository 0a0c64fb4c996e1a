/*
 * Function expressions and arrow functions reuse the whole function implementation and differ only
 * in visitor dispatch.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.stubs.JSFunctionExpressionStub;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a function expression or an arrow function.
 */
public class JSFunctionExpressionImpl extends JSFunctionImpl<JSFunctionExpressionStub> implements JSFunctionExpression {
  public JSFunctionExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get visitJSFunctionExpression instead of the visitJSFunctionDeclaration
    // the parent class would call; any other visitor sees a plain element.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
