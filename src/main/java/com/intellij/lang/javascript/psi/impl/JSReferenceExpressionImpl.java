package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.tree.IElementType;

public class JSReferenceExpressionImpl extends JSExpressionImpl implements JSReferenceExpression {
  public JSReferenceExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
