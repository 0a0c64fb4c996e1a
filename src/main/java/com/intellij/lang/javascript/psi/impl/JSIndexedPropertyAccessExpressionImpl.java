package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.psi.tree.IElementType;

public class JSIndexedPropertyAccessExpressionImpl extends JSExpressionImpl implements JSIndexedPropertyAccessExpression {
  public JSIndexedPropertyAccessExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
