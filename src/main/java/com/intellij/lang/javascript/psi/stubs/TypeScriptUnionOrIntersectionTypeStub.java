package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;

/**
 * Stub of a union ({@code A | B}) or intersection ({@code A & B}) type node; its member types are its child stubs.
 */
public interface TypeScriptUnionOrIntersectionTypeStub extends JSStubElement<TypeScriptUnionOrIntersectionType> {
  /** True for a union, false for an intersection. */
  boolean isUnion();
}
