package com.intellij.lang.javascript.psi;

/**
 * Why a type is expected at a place: a declared expectation, the context of an expression, a type check, or widening of a
 * literal type.
 */
public enum JSExpectedTypeKind {
  EXPECTED, CONTEXTUAL, TYPE_CHECKING, WIDENING
}
