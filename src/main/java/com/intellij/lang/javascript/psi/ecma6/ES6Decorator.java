package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a decorator node.
 */
public interface ES6Decorator extends JSElement {
  /** The expression after the @: a reference (@name) or a call (@name(...)). */
  default @org.jetbrains.annotations.Nullable com.intellij.lang.javascript.psi.JSExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, com.intellij.lang.javascript.psi.JSExpression.class);
  }
}
