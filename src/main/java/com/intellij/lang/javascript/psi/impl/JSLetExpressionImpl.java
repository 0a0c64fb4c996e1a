/*
 * Let expression node built from its composite element type, with no behaviour beyond the
 * expression base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSLetExpression;
import com.intellij.psi.tree.IElementType;

public class JSLetExpressionImpl extends JSExpressionImpl implements JSLetExpression {
  public JSLetExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
