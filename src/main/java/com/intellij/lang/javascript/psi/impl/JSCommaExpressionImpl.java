/*
 * PSI node for a comma expression, built for its element type and handled as a binary expression
 * by its base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.psi.tree.IElementType;

public class JSCommaExpressionImpl extends JSBinaryExpressionImpl implements JSCommaExpression {
  public JSCommaExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
