package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;

/**
 * Stub of a TypeScript function declaration or method.
 */
public interface TypeScriptFunctionStub<T extends TypeScriptFunction> extends JSFunctionStubBase<T> {
}
