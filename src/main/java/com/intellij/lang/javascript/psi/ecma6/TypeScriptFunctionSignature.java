package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a function signature node: a method of an interface or object type, a function without a body.
 */
public interface TypeScriptFunctionSignature extends TypeScriptFunction, TypeScriptTypeMember {
}
