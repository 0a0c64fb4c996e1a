package com.intellij.lang.javascript.psi;

/**
 * A destructuring declaration: a pattern and the value it takes apart.
 */
public interface JSDestructuringElement extends JSElement {
  /** True when the element has an initializer of its own: {a} = value. */
  boolean hasOwnInitializer();
}
