package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

public interface JSIndexedPropertyAccessExpression extends JSExpression {
  /** The expression before the brackets ({@code a} in {@code a[i]}). */
  default @Nullable JSExpression getQualifier() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  /** The expression in the brackets ({@code i} in {@code a[i]}); null where the code is incomplete. */
  default @Nullable JSExpression getIndexExpression() {
    JSExpression[] expressions = PsiTreeUtil.getChildrenOfType(this, JSExpression.class);
    return expressions != null && expressions.length > 1 ? expressions[1] : null;
  }
}
