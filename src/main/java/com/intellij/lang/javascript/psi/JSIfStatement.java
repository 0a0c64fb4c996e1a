package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

public interface JSIfStatement extends JSStatement, JSConditionOwner {
  /** The condition in the parentheses; null where the code is incomplete. */
  default @Nullable JSExpression getCondition() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  /** The statement run where the condition holds; null where the code is incomplete. */
  default @Nullable JSStatement getThenBranch() {
    return PsiTreeUtil.getChildOfType(this, JSStatement.class);
  }

  /** The statement after {@code else}; null where there is none. */
  default @Nullable JSStatement getElseBranch() {
    JSStatement[] statements = PsiTreeUtil.getChildrenOfType(this, JSStatement.class);
    return statements != null && statements.length > 1 ? statements[1] : null;
  }
}
