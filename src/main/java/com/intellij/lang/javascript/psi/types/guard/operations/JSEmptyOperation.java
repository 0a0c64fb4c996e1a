package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path that cannot be taken (all its values were ruled out); merged with other paths it adds nothing.
 */
public final class JSEmptyOperation extends JSTypeOperation {
  public static final JSEmptyOperation NO_OPERATION = new JSEmptyOperation();

  private JSEmptyOperation() {
  }

  @Override
  public @Nullable JSType apply(@NotNull JSApplyTypeOperationContext context) {
    return null;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    return true;
  }
}
