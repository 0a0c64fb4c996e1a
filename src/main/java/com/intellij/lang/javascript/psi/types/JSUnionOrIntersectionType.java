package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A type made of several types, either as a union (`A | B`) or an intersection (`A & B`).
 */
public interface JSUnionOrIntersectionType extends JSType {
  /**
   * How far a composite type has been simplified: by the plain rules, or also after substitution.
   */
  enum OptimizedKind {
    OPTIMIZED_SIMPLE, OPTIMIZED_SUBSTITUTE
  }

  @NotNull List<JSType> getTypes();

  /**
   * True for a union, false for an intersection.
   */
  default boolean isUnionType() {
    return this instanceof JSUnionType;
  }
}
