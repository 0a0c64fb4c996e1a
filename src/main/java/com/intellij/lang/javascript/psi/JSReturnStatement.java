package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * PSI of a return statement node.
 */
public interface JSReturnStatement extends JSStatement {
  @Nullable JSExpression getExpression();
}
