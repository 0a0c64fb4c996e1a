package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

public interface JSParenthesizedExpression extends JSExpression {
  /** The expression in the parentheses; null where the code is incomplete. */
  default @Nullable JSExpression getInnerExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
