package com.intellij.lang.javascript.psi;

/**
 * Key of a type after resolve: two types with equal resolved ids are the same type.
 */
public interface JSResolvedTypeId {
}
