package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;
import com.intellij.lang.javascript.psi.JSExpression;

public interface TypeScriptNotNullExpression extends JSExpression {
  /** The expression before the {@code !}; null where the code is incomplete. */
  default @Nullable JSExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
