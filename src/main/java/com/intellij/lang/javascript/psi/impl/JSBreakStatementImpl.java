/*
 * PSI node for a break statement, built for its element type; all behaviour comes from the
 * statement base class.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.psi.tree.IElementType;

public class JSBreakStatementImpl extends JSStatementImpl implements JSBreakStatement {
  public JSBreakStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
