/*
 * PSI node for a continue statement, built for its element type; all behaviour comes from the
 * statement base class.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.psi.tree.IElementType;

public class JSContinueStatementImpl extends JSStatementImpl implements JSContinueStatement {
  public JSContinueStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
