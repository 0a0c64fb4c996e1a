/*
 * Do-while loop statement node built from its composite element type, adding nothing to the shared
 * statement base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.psi.tree.IElementType;

public class JSDoWhileStatementImpl extends JSStatementImpl implements JSDoWhileStatement {
  public JSDoWhileStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
