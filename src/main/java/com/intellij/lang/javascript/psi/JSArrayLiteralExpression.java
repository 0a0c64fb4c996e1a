package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * PSI of a array literal expression node.
 */
public interface JSArrayLiteralExpression extends JSExpression {
  /** The element expressions, in order. */
  JSExpression @NotNull [] getExpressions();

  /** The element expressions as a stream. */
  default @NotNull Stream<JSExpression> getExpressionStream() {
    return Arrays.stream(getExpressions());
  }

  /** The position of the element expression among the elements; -1 for an expression that is no element of this literal. */
  int indexOf(@Nullable JSExpression expr);

  /** True for a literal without elements. */
  boolean isEmpty();
}
