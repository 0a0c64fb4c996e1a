package com.intellij.lang.javascript.psi;

/**
 * A declared variable, field or parameter.
 */
public interface JSVariable extends JSElement {
  /** True for a variable declared inside a function, which is not visible outside it. */
  boolean isLocal();

  /** True for a variable declared with const, which cannot be assigned again. */
  boolean isConst();
}
