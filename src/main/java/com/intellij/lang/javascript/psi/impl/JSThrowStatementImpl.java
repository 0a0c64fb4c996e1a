/*
 * PSI node of a throw statement, built from its element type, adding nothing to the statement
 * base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSThrowStatement;
import com.intellij.psi.tree.IElementType;

public class JSThrowStatementImpl extends JSStatementImpl implements JSThrowStatement {
  public JSThrowStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
