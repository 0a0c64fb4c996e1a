package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A literal type of a primitive value, such as {@code "a"}, {@code 1} or {@code true}.
 */
public interface JSPrimitiveLiteralType<T> extends JSType {
  @NotNull T getLiteral();

  /**
   * The primitive type the literal belongs to, such as string for {@code "a"}.
   */
  @NotNull JSPrimitiveType asPrimitiveType();

  /**
   * Whether the literal type may be widened to its primitive type (a literal inferred from a mutable place may, a declared
   * one may not).
   */
  boolean allowWidening();

  /**
   * The literal as the source writes it where its value would print otherwise ({@code 1} for the number 1.0); null where the value
   * prints as it is.
   */
  default @Nullable String getValueAsString() {
    return null;
  }
}
