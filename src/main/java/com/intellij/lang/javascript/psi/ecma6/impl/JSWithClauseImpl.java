/*
 * A plain JavaScript element for a with clause, built from an element type and adding nothing to
 * its base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.ecma6.JSWithClause;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.IElementType;

public class JSWithClauseImpl extends JSElementImpl implements JSWithClause {
  public JSWithClauseImpl(IElementType elementType) {
    super(elementType);
  }
}
