/*
 * Gives the TypeScript satisfies expression its PSI class; all behaviour comes from the general
 * expression implementation.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptSatisfiesExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class TypeScriptSatisfiesExpressionImpl extends JSExpressionImpl implements TypeScriptSatisfiesExpression {
  /**
   * Created from the element type alone.
   */
  public TypeScriptSatisfiesExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
