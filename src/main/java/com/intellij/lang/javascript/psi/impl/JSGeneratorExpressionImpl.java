/*
 * Expression node for generators, built straight from its composite element type with no stub and
 * no behaviour of its own.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSGeneratorExpression;
import com.intellij.psi.tree.IElementType;

public class JSGeneratorExpressionImpl extends JSExpressionImpl implements JSGeneratorExpression {
  public JSGeneratorExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
