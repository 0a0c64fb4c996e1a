package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a function signature node.
 */
public interface TypeScriptFunctionSignature extends TypeScriptTypeMember {
}
