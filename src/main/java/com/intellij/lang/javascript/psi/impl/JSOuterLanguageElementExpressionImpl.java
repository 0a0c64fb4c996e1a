/*
 * Generic expression node built from its composite element type, adding nothing to the expression
 * base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.tree.IElementType;

public class JSOuterLanguageElementExpressionImpl extends JSExpressionImpl implements JSExpression {
  public JSOuterLanguageElementExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
