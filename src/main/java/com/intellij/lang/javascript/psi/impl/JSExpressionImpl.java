package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.tree.IElementType;

/**
 * Base of the expression nodes built by composite element types.
 */
public class JSExpressionImpl extends JSElementImpl implements JSExpression {
  public JSExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
