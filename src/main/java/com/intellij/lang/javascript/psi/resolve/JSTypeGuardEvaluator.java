package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.guard.operations.JSApplyTypeOperationContext;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Narrows the type of a reference by the type guards on the way to it (typeof checks, instanceof, user-defined guards); each
 * dialect's handlers factory gives its own evaluator (JSDialectSpecificHandlersFactory.getTypeGuardEvaluator).
 */
public class JSTypeGuardEvaluator {
  public static final JSTypeGuardEvaluator DEFAULT = new JSTypeGuardEvaluator();

  protected JSTypeGuardEvaluator() {
  }

  /**
   * The type the reference has where it stands: the types of what it resolves to, as one type, narrowed by the operations of
   * the type guard the dialect's factory creates for it (JSDialectSpecificHandlersFactory.createTypeGuard); null where neither
   * gives a type.
   */
  public @Nullable JSType getTypeFromTypeGuard(@NotNull JSReferenceExpression reference, @NotNull List<JSType> declaredTypes) {
    JSType declaredType = declaredTypes.isEmpty() ? null : JSApplyTypeOperationContext.union(declaredTypes.get(0), declaredTypes);
    JSTypeOperation operation = JSDialectSpecificHandlersFactory.forElement(reference).createTypeGuard(reference).getNarrowedTypeOperations();
    return operation.apply(new JSApplyTypeOperationContext(reference, declaredType));
  }
}
