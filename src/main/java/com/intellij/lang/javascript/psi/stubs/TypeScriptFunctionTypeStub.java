package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;

/**
 * Stub of a function type node: (a: string) => void.
 */
public interface TypeScriptFunctionTypeStub extends JSStubElement<TypeScriptFunctionType> {
}
