package com.intellij.lang.javascript.psi;

/**
 * A declaration that may be constant (a {@code const} variable, a readonly field).
 */
public interface JSConstStatusOwner extends JSElement {
  boolean isConst();
}
