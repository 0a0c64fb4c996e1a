package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * PSI of a spread expression node.
 */
public interface JSSpreadExpression extends JSExpression {
  /** The expression spread: {@code a} of {@code ...a}. */
  default @Nullable JSExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
