/*
 * Names a statement node as a JSWhileStatement, built from its element type; all its behaviour
 * comes from JSStatementImpl.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSWhileStatement;
import com.intellij.psi.tree.IElementType;

public class JSWhileStatementImpl extends JSStatementImpl implements JSWhileStatement {
  public JSWhileStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
