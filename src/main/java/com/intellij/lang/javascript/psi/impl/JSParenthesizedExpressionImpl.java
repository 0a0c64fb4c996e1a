/*
 * Parenthesized expression node built from its composite element type, adding nothing to the
 * expression base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.psi.tree.IElementType;

public class JSParenthesizedExpressionImpl extends JSExpressionImpl implements JSParenthesizedExpression {
  public JSParenthesizedExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
