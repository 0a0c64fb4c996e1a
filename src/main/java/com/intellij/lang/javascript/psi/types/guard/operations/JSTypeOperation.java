package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One step of the narrowing that a type guard finds on the control-flow path to an element: applied to the context it gives
 * the type at that point, or null where the path cannot be taken.
 */
public abstract class JSTypeOperation {
  public abstract @Nullable JSType apply(@NotNull JSApplyTypeOperationContext context);

  /**
   * Compares the operation's own data with another operation of the same class.
   */
  protected abstract boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation);

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    return o != null && getClass() == o.getClass() && checkOwnEquality((JSTypeOperation)o);
  }

  @Override
  public int hashCode() {
    return getClass().hashCode();
  }
}
