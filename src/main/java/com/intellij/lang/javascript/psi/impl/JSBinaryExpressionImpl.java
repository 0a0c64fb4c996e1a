package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.psi.tree.IElementType;

public class JSBinaryExpressionImpl extends JSExpressionImpl implements JSBinaryExpression {
  public JSBinaryExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
