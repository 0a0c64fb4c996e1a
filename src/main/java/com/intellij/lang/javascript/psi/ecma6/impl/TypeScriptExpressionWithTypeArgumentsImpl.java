package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptExpressionWithTypeArguments;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class TypeScriptExpressionWithTypeArgumentsImpl extends JSExpressionImpl implements TypeScriptExpressionWithTypeArguments {
  public TypeScriptExpressionWithTypeArgumentsImpl(IElementType elementType) {
    super(elementType);
  }
}
