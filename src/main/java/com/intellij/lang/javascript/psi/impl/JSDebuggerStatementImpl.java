/*
 * PSI node for a debugger statement, built for its element type; all behaviour comes from the
 * statement base class.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSDebuggerStatement;
import com.intellij.psi.tree.IElementType;

public class JSDebuggerStatementImpl extends JSStatementImpl implements JSDebuggerStatement {
  public JSDebuggerStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
