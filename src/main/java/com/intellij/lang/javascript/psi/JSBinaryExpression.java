package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSBinaryExpression extends JSExpression {
  /** The operand before the operation sign. */
  @Nullable JSExpression getLOperand();

  /** The operand after the operation sign; null while it is not typed yet. */
  @Nullable JSExpression getROperand();
}
