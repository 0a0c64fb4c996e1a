package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a tuple type node.
 */
public interface TypeScriptTupleType extends TypeScriptType {
}
