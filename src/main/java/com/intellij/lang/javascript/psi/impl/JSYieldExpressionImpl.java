package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.psi.tree.IElementType;

public class JSYieldExpressionImpl extends JSExpressionImpl implements JSYieldExpression {
  public JSYieldExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
