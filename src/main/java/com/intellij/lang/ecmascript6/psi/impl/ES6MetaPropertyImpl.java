/*
 * An expression node for Es6MetaProperty, built from an element type with no stub, adding nothing
 * to its base class.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.Es6MetaProperty;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class ES6MetaPropertyImpl extends JSExpressionImpl implements Es6MetaProperty {
  public ES6MetaPropertyImpl(IElementType elementType) {
    super(elementType);
  }
}
