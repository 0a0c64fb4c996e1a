/*
 * Names a statement node as a JSWithStatement, built from its element type; all its behaviour
 * comes from JSStatementImpl.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSWithStatement;
import com.intellij.psi.tree.IElementType;

public class JSWithStatementImpl extends JSStatementImpl implements JSWithStatement {
  public JSWithStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
