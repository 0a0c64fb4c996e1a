package com.intellij.lang.javascript.psi.types.guard.operations;

import org.jetbrains.annotations.NotNull;

/**
 * An operation for a check whose outcome is known on the path: true (myAssumeTrue) or false.
 */
public abstract class JSConditionalTypeOperationBase extends JSTypeOperationWithPrev {
  protected final boolean myAssumeTrue;

  protected JSConditionalTypeOperationBase(@NotNull JSTypeOperation prev, boolean assumeTrue) {
    super(prev);
    myAssumeTrue = assumeTrue;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && myAssumeTrue == ((JSConditionalTypeOperationBase)o).myAssumeTrue;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + (myAssumeTrue ? 1 : 0);
  }
}
