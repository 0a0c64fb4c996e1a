package com.intellij.lang.javascript.psi;

/**
 * PSI of a destructuring property node.
 */
public interface JSDestructuringProperty extends JSElement {
  /** True for the rest property of a pattern: {a, ...rest}. */
  boolean isRest();
}
