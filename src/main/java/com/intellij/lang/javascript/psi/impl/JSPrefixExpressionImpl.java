package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.tree.IElementType;

public class JSPrefixExpressionImpl extends JSExpressionImpl implements JSPrefixExpression {
  public JSPrefixExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
