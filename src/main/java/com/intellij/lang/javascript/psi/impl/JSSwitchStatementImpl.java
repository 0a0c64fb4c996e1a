/*
 * PSI node of a switch statement, built from its element type, adding nothing to the statement
 * base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.psi.tree.IElementType;

public class JSSwitchStatementImpl extends JSStatementImpl implements JSSwitchStatement {
  public JSSwitchStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
