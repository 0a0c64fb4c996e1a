package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

public interface JSSwitchStatement extends JSStatement {
  /** The expression switched on; null where the code is incomplete. */
  default @Nullable JSExpression getSwitchExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  /** The case and default clauses, in order. */
  default JSCaseClause @NotNull [] getCaseClauses() {
    JSCaseClause[] clauses = PsiTreeUtil.getChildrenOfType(this, JSCaseClause.class);
    return clauses != null ? clauses : new JSCaseClause[0];
  }
}
