package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

public interface JSForInStatement extends JSLoopStatement {
  /** The declaration of the loop variable ({@code let k} in {@code for (let k in o)}); null where it is an expression. */
  default @Nullable JSVarStatement getVarDeclaration() {
    return PsiTreeUtil.getChildOfType(this, JSVarStatement.class);
  }

  /** The loop variable given as an expression ({@code k} in {@code for (k in o)}); null where it is declared. */
  default @Nullable JSExpression getVariableExpression() {
    if (getVarDeclaration() != null) return null;
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  /** The object or iterable walked ({@code o} in {@code for (k in o)}): the last expression in the parentheses. */
  default @Nullable JSExpression getCollectionExpression() {
    JSExpression[] expressions = PsiTreeUtil.getChildrenOfType(this, JSExpression.class);
    return expressions != null ? expressions[expressions.length - 1] : null;
  }
}
