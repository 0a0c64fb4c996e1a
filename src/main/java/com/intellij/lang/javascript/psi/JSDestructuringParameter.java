package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A function parameter written as a destructuring pattern.
 */
public interface JSDestructuringParameter extends JSDestructuringElement {
  boolean isOptional();

  boolean isRest();

  /** The pattern the parameter is written as; null in broken code. */
  @Nullable JSDestructuringContainer getTarget();
}
