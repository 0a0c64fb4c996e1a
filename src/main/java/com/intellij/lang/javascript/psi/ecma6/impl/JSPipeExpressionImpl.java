package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSPipeExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class JSPipeExpressionImpl extends JSExpressionImpl implements JSPipeExpression {
  public JSPipeExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
