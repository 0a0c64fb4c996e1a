package com.intellij.lang.javascript.psi.types;

/**
 * A union type, `A | B`.
 */
public interface JSUnionType extends JSUnionOrIntersectionType {
}
