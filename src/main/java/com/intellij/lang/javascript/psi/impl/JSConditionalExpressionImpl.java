/*
 * PSI node for a conditional expression (c ? a : b), built for its element type on the plain
 * expression base class.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.psi.tree.IElementType;

public class JSConditionalExpressionImpl extends JSExpressionImpl implements JSConditionalExpression {
  public JSConditionalExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
