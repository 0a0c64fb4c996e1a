package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `switch (x)`: in the case clauses from start to end, x equals one of their values. A default clause among them says nothing.
 */
public class JSNarrowTypeBySwitchDiscriminantOperation extends JSTypeOperationWithPrev {
  protected final @NotNull JSSwitchStatement myStatement;
  protected final int myStart;
  protected final int myEnd;

  public JSNarrowTypeBySwitchDiscriminantOperation(@NotNull JSTypeOperation prev, @NotNull JSSwitchStatement statement, int start, int end) {
    super(prev);
    myStatement = statement;
    myStart = start;
    myEnd = end;
  }

  /**
   * The types of the case values from start to end; null where a default clause or a value of unknown type is among them.
   */
  protected final @Nullable List<JSType> getCaseTypes() {
    JSCaseClause[] clauses = myStatement.getCaseClauses();
    List<JSType> types = new ArrayList<>();
    for (int i = myStart; i <= myEnd && i < clauses.length; i++) {
      JSExpression caseExpression = clauses[i].getCaseExpression();
      JSType type = caseExpression == null ? null : JSResolveUtil.getExpressionJSType(caseExpression);
      if (type == null) return null;
      types.add(type);
    }
    return types;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    List<JSType> caseTypes = getCaseTypes();
    if (caseTypes == null || caseTypes.isEmpty()) return expandedType;
    JSType result = JSApplyTypeOperationContext.filter(
      expandedType, member -> caseTypes.stream().anyMatch(caseType -> member.isDirectlyAssignableType(caseType, null)));
    return result != null ? result : JSApplyTypeOperationContext.union(expandedType, caseTypes);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    JSNarrowTypeBySwitchDiscriminantOperation that = (JSNarrowTypeBySwitchDiscriminantOperation)sameTypeOperation;
    return myStatement.equals(that.myStatement) && myStart == that.myStart && myEnd == that.myEnd;
  }
}
