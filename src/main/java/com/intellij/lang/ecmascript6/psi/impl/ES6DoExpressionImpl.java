/*
 * Expression element for a do expression, created from its element type without a stub.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.ES6DoExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class ES6DoExpressionImpl extends JSExpressionImpl implements ES6DoExpression {
  public ES6DoExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
