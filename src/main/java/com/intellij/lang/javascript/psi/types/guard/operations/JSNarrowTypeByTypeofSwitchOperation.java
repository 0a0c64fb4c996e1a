package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * `switch (typeof x)`: in the case clauses from start to end, x's typeof is one of their string values.
 */
public final class JSNarrowTypeByTypeofSwitchOperation extends JSNarrowTypeByTypeofOperation {
  private JSNarrowTypeByTypeofSwitchOperation(@NotNull JSTypeOperation prev, @NotNull Set<String> values) {
    super(prev, values, true);
  }

  /**
   * The previous operation where a default clause or a value that isn't a string literal is among the clauses.
   */
  public static @NotNull JSTypeOperation create(@NotNull JSTypeOperation prev, @NotNull JSSwitchStatement statement, int start, int end) {
    JSCaseClause[] clauses = statement.getCaseClauses();
    Set<String> values = new HashSet<>();
    for (int i = start; i <= end && i < clauses.length; i++) {
      JSExpression caseExpression = clauses[i].getCaseExpression();
      if (!(caseExpression instanceof JSLiteralExpression) || !((JSLiteralExpression)caseExpression).isStringLiteral()) return prev;
      values.add(((JSLiteralExpression)caseExpression).getStringValue());
    }
    return values.isEmpty() ? prev : new JSNarrowTypeByTypeofSwitchOperation(prev, values);
  }
}
