package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `if (x)`: where x is truthy it is neither null nor undefined; a falsy x keeps its type.
 */
public class JSNarrowTypeByTruthinessOperation extends JSConditionalTypeOperationBase {
  public JSNarrowTypeByTruthinessOperation(@NotNull JSTypeOperation prev, boolean assumeTrue) {
    super(prev, assumeTrue);
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    if (!myAssumeTrue) return expandedType;
    JSType result = JSApplyTypeOperationContext.filter(expandedType, member -> !isNullOrUndefined(member));
    // Only null or undefined and yet truthy: the path cannot be taken.
    return result;
  }

  static boolean isNullOrUndefined(@NotNull JSType type) {
    return JSApplyTypeOperationContext.isNull(type) || JSApplyTypeOperationContext.isUndefined(type);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    return true;
  }
}
