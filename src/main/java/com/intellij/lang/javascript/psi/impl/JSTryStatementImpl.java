/*
 * PSI node of a try statement, built from its element type, adding nothing to the statement base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSTryStatement;
import com.intellij.psi.tree.IElementType;

public class JSTryStatementImpl extends JSStatementImpl implements JSTryStatement {
  public JSTryStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
