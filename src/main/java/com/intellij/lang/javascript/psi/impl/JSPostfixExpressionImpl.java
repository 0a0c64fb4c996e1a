package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.psi.tree.IElementType;

public class JSPostfixExpressionImpl extends JSExpressionImpl implements JSPostfixExpression {
  public JSPostfixExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
