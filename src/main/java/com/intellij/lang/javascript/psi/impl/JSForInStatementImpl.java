/*
 * For-in loop statement node from its composite element type, with no behaviour beyond the
 * statement base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.psi.tree.IElementType;

public class JSForInStatementImpl extends JSStatementImpl implements JSForInStatement {
  public JSForInStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
