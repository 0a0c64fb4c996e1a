package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a array literal expression node.
 */
public interface JSArrayLiteralExpression extends JSExpression {
  /** The element expressions, in order. */
  JSExpression @NotNull [] getExpressions();
}
