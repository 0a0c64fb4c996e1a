package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * An array type, {@code T[]} or {@code readonly T[]}, over its element type.
 */
public interface JSArrayType extends JSType {
  /**
   * The element type.
   */
  @NotNull
  JSType getType();

  boolean isReadonly();

  /**
   * Whether this is the primitive (untyped) array, without an element type of its own.
   */
  boolean isPrimitive();

  /**
   * The same array as the generic {@code Array<T>} (or {@code ReadonlyArray<T>}).
   */
  @NotNull
  JSType asGenericType();
}
