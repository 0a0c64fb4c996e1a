package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;

/**
 * Stub of a method signature of an interface or object type ({@code get?(key: K): V}).
 */
public interface TypeScriptFunctionSignatureStub extends TypeScriptFunctionStub<TypeScriptFunctionSignature> {
}
