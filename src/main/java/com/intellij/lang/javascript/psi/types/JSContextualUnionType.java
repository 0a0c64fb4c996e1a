package com.intellij.lang.javascript.psi.types;

/**
 * Union of the types a context expects (e.g. of several overloads), kept as one composite; shown as `A | B`.
 */
public interface JSContextualUnionType extends JSUnionOrIntersectionType {
}
