package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class JSXXmlLiteralExpressionImpl extends JSExpressionImpl implements JSXmlLiteralExpression {
  public JSXXmlLiteralExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
