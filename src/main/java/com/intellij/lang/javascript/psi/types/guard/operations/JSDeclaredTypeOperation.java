/*
 * Gives back the declared type stored in the apply context, unchanged, through one shared
 * instance.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The start of every chain: the declared type of the element, nothing narrowed.
 */
public final class JSDeclaredTypeOperation extends JSTypeOperation {
  /**
   * The private constructor makes this the only instance, and checkOwnEquality answers true for
   * any other of its class.
   */
  public static final JSDeclaredTypeOperation DECLARED_TYPE = new JSDeclaredTypeOperation();

  private JSDeclaredTypeOperation() {
  }

  @Override
  public @Nullable JSType apply(@NotNull JSApplyTypeOperationContext context) {
    // Null when the context was built without a declared type.
    return context.getDeclaredType();
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    return true;
  }
}
