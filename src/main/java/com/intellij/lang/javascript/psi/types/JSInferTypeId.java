package com.intellij.lang.javascript.psi.types;

/**
 * Generic id of a type parameter declared by `infer X` in a TypeScript conditional type.
 */
public interface JSInferTypeId extends JSTypeGenericId {
}
