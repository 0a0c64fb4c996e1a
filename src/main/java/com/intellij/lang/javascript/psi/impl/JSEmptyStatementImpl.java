/*
 * Empty statement node, a lone semicolon, with nothing beyond what the statement base provides.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSEmptyStatement;
import com.intellij.psi.tree.IElementType;

public class JSEmptyStatementImpl extends JSStatementImpl implements JSEmptyStatement {
  public JSEmptyStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
