/*
 * PSI node for a switch case clause, built for its element type on the element base class.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.psi.tree.IElementType;

public class JSCaseClauseImpl extends JSElementImpl implements JSCaseClause {
  public JSCaseClauseImpl(IElementType elementType) {
    super(elementType);
  }
}
