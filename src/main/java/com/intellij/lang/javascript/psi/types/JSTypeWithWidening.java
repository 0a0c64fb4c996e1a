package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * A type that may be widened to a wider one where a value of it is stored in a mutable place (a literal type to its
 * primitive type).
 */
public interface JSTypeWithWidening extends JSType {
  boolean allowWidening();

  @NotNull JSType copyWithAllowWidening(boolean allowWidening);
}
