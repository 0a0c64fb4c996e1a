/*
 * Implements the PSI element for a non-null assertion expression, built from an element type alone
 * with all behaviour inherited.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptNotNullExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class TypeScriptNotNullExpressionImpl extends JSExpressionImpl implements TypeScriptNotNullExpression {
  public TypeScriptNotNullExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
