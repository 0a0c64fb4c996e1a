/*
 * An expression node for a TypeScript "as" cast, created from an element type and exposed as a
 * cast expression with no added behaviour.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class TypeScriptAsExpressionImpl extends JSExpressionImpl implements TypeScriptCastExpression {
  public TypeScriptAsExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
