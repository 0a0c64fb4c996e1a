/*
 * Expression PSI created from its element type alone. It adds nothing to JSExpressionImpl.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class JSSuperExpressionImpl extends JSExpressionImpl implements JSSuperExpression {
  public JSSuperExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
