/*
 * Expression PSI created from its element type alone. It adds no behaviour to JSExpressionImpl.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSConditionalCompileVariableReference;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class JSConditionalCompileVariableReferenceImpl extends JSExpressionImpl implements JSConditionalCompileVariableReference {
  public JSConditionalCompileVariableReferenceImpl(IElementType elementType) {
    super(elementType);
  }
}
