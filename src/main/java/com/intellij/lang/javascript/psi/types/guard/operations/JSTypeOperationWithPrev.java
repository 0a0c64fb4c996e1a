package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation that changes the type found by the operation before it.
 */
public abstract class JSTypeOperationWithPrev extends JSTypeOperation {
  protected final @NotNull JSTypeOperation myPrev;

  protected JSTypeOperationWithPrev(@NotNull JSTypeOperation prev) {
    myPrev = prev;
  }

  public @NotNull JSTypeOperation getPrev() {
    return myPrev;
  }

  @Override
  public @Nullable JSType apply(@NotNull JSApplyTypeOperationContext context) {
    JSType prevType = myPrev.apply(context);
    // Nothing to narrow: an unknown type stays unknown, an impossible path stays impossible.
    if (prevType == null) return null;
    return applyForPrevType(context, prevType);
  }

  protected abstract @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType);

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && myPrev.equals(((JSTypeOperationWithPrev)o).myPrev);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + myPrev.hashCode();
  }
}
