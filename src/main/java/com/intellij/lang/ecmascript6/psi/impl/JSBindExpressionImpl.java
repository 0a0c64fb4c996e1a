/*
 * Expression PSI element that adds no behaviour of its own to JSExpressionImpl; the caller
 * supplies its element type.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class JSBindExpressionImpl extends JSExpressionImpl implements JSExpression {
  public JSBindExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
