package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A destructuring declaration: a pattern, the type written after it and the value it takes apart.
 */
public interface JSDestructuringElement extends JSInitializerOwner, JSTypeDeclarationOwner {
  /** True when the element has an initializer of its own: {a} = value. */
  boolean hasOwnInitializer();

  /** The pattern the element is written as; null in broken code. */
  @Nullable JSDestructuringContainer getTarget();
}
