package com.intellij.lang.javascript.psi;

/**
 * A function parameter written as a destructuring pattern.
 */
public interface JSDestructuringParameter extends JSDestructuringElement {
  boolean isOptional();

  boolean isRest();
}
