/*
 * Lists a call's arguments as the expression children of the argument list, in source order.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.psi.tree.IElementType;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

public class JSArgumentListImpl extends JSElementImpl implements JSArgumentList {
  public JSArgumentListImpl(IElementType elementType) {
    super(elementType);
  }


  @Override
  public JSExpression @NotNull [] getArguments() {
    // Only direct expression children count, so parentheses, commas and whitespace drop out.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSExpression.class).toArray(new JSExpression[0]);
  }
}
