package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.tree.IElementType;

/**
 * Base of the statement nodes built by composite element types.
 */
public class JSStatementImpl extends JSElementImpl implements JSStatement {
  public JSStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
