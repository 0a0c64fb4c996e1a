package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.psi.tree.IElementType;

public class JSExpressionStatementImpl extends JSStatementImpl implements JSExpressionStatement {
  public JSExpressionStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
