/*
 * PSI node of a this expression, built from its element type, adding nothing to the expression
 * base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.psi.tree.IElementType;

public class JSThisExpressionImpl extends JSExpressionImpl implements JSThisExpression {
  public JSThisExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
