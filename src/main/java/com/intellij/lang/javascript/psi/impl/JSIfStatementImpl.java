/*
 * If statement node built from its composite element type; it adds nothing to the statement base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.psi.tree.IElementType;

public class JSIfStatementImpl extends JSStatementImpl implements JSIfStatement {
  public JSIfStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
