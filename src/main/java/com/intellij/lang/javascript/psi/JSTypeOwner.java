package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An element with a type of its own: a declaration with a declared or inferred type.
 */
public interface JSTypeOwner extends JSElement {
  @Nullable JSType getJSType();

  /** Whether values put into the element are checked against its type (it has a declared type). */
  boolean requiresTypeChecking();
}
