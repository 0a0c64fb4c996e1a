/*
 * Let statement node built from its composite element type; it adds nothing to the statement base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSLetStatement;
import com.intellij.psi.tree.IElementType;

public class JSLetStatementImpl extends JSStatementImpl implements JSLetStatement {
  public JSLetStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
