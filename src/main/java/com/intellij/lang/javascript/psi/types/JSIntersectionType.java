package com.intellij.lang.javascript.psi.types;

/**
 * An intersection type, `A & B`.
 */
public interface JSIntersectionType extends JSUnionOrIntersectionType {
}
