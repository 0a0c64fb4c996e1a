/*
 * PSI class for a pipe expression, built from an element type, with binary-expression behavior
 * inherited unchanged.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSPipeExpression;
import com.intellij.lang.javascript.psi.impl.JSBinaryExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class JSPipeExpressionImpl extends JSBinaryExpressionImpl implements JSPipeExpression {
  public JSPipeExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
