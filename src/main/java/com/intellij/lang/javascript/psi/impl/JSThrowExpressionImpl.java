/*
 * PSI node of a throw expression, built from its element type, adding nothing to the expression
 * base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSThrowExpression;
import com.intellij.psi.tree.IElementType;

public class JSThrowExpressionImpl extends JSExpressionImpl implements JSThrowExpression {
  public JSThrowExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
