package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a mapped type parameter node.
 */
public interface TypeScriptMappedTypeParameter extends TypeScriptGenericOrMappedTypeParameter {
}
