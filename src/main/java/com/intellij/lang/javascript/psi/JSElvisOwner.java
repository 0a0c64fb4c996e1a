package com.intellij.lang.javascript.psi;

/**
 * An expression that may be written with optional chaining ({@code a?.b}, {@code f?.()}).
 */
public interface JSElvisOwner extends JSElement {
  /** Whether the expression is written with {@code ?.}. */
  boolean isElvis();
}
