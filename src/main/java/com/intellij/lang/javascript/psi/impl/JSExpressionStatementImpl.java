/*
 * Expression statement node whose expression is looked up among its direct children.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.psi.tree.IElementType;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

public class JSExpressionStatementImpl extends JSStatementImpl implements JSExpressionStatement {
  public JSExpressionStatementImpl(IElementType elementType) {
    super(elementType);
  }


  @Override
  public @Nullable JSExpression getExpression() {
    // The first direct child that is a JSExpression, or null when there is none.
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
