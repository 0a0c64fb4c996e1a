package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

public interface JSCaseClause extends JSElement {
  /** The value after {@code case}; null for the default clause. */
  default @Nullable JSExpression getCaseExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  /** The switch statement the clause belongs to. */
  default @Nullable JSSwitchStatement getSwitchStatement() {
    return PsiTreeUtil.getParentOfType(this, JSSwitchStatement.class);
  }
}
