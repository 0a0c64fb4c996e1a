/*
 * Prefix expression node built from its composite element type; visitor dispatch is its only
 * behaviour.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class JSPrefixExpressionImpl extends JSExpressionImpl implements JSPrefixExpression {
  public JSPrefixExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the prefix-specific hook, and any other visitor falls back to the
    // generic visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSPrefixExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
