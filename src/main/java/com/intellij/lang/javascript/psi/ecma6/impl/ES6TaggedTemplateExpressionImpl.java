/*
 * PSI class for a tagged template expression, built from an element type; all behavior comes from
 * the expression base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class ES6TaggedTemplateExpressionImpl extends JSExpressionImpl implements ES6TaggedTemplateExpression {
  public ES6TaggedTemplateExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
