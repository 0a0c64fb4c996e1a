package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a union or intersection type node.
 */
public interface TypeScriptUnionOrIntersectionType extends TypeScriptType {
  /** The member types, in order. */
  TypeScriptType @NotNull [] getTypes();

  /** True for {@code A | B}. */
  boolean isUnionType();

  /** True for {@code A & B}, false for {@code A | B}. */
  boolean isIntersectionType();
}
