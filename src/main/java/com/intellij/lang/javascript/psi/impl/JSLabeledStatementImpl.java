/*
 * Labeled statement node built from its composite element type, with no behaviour beyond the
 * statement base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.psi.tree.IElementType;

public class JSLabeledStatementImpl extends JSStatementImpl implements JSLabeledStatement {
  public JSLabeledStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
