package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a union or intersection type node.
 */
public interface TypeScriptUnionOrIntersectionType extends TypeScriptType {
  /** True for {@code A & B}, false for {@code A | B}. */
  boolean isIntersectionType();
}
