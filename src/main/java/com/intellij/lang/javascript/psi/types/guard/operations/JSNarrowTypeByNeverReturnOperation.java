/*
 * Ends the path after a call whose unwrapped type is TypeScriptNeverType. Applying it then returns
 * null, which JSCompositeOperation.apply skips, so a merge gains nothing from this path. Any other
 * call type passes the incoming type through. The call's type is looked up again on every apply.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call statement of a function that never returns (its type is never): the path after it can't be taken.
 */
public final class JSNarrowTypeByNeverReturnOperation extends JSTypeOperationWithPrev {
  private final @NotNull JSCallExpression myCall;

  public JSNarrowTypeByNeverReturnOperation(@NotNull JSTypeOperation prev, @NotNull JSCallExpression call) {
    super(prev);
    myCall = call;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    JSType callType = JSTypeUtils.unwrapType(JSResolveUtil.getExpressionJSType(myCall));
    // A call type that can't be found is not never, so the type survives unchanged.
    return callType instanceof TypeScriptNeverType ? null : expandedType;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    return myCall.equals(((JSNarrowTypeByNeverReturnOperation)sameTypeOperation).myCall);
  }
}
