package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A statement that runs its branches by a condition ({@code if (x)}).
 */
public interface JSConditionOwner extends JSElement {
  /** The condition; null where the code is incomplete. */
  @Nullable JSExpression getCondition();
}
