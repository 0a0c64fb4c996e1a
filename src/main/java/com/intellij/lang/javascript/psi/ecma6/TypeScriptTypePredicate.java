package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a type predicate node.
 */
public interface TypeScriptTypePredicate extends TypeScriptType {
}
