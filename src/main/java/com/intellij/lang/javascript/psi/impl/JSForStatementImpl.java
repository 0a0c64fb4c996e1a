/*
 * Classic for loop statement node from its composite element type, adding nothing to the statement
 * base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.psi.tree.IElementType;

public class JSForStatementImpl extends JSStatementImpl implements JSForStatement {
  public JSForStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
