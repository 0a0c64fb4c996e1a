/*
 * Adds only visitor dispatch to the expression base: a JSElementVisitor gets the specific
 * visitJSYieldExpression callback, and any other visitor falls back to the generic visitElement,
 * so plain tree walkers still see the node.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class JSYieldExpressionImpl extends JSExpressionImpl implements JSYieldExpression {
  public JSYieldExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSYieldExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
