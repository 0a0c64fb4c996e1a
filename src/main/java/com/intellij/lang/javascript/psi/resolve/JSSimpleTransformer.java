package com.intellij.lang.javascript.psi.resolve;

/**
 * Marks a type transformer as simple: a composite type that it rebuilds is created with the simple flag (see
 * JSCompositeTypeBaseImpl.copyTypeHierarchy).
 */
public interface JSSimpleTransformer {
}
