package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a mapped type node.
 */
public interface TypeScriptMappedType extends TypeScriptType {
}
