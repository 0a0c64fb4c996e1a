package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;

/**
 * Stub of the key parameter of a mapped type: the K in keyof T of [K in keyof T]: V.
 */
public interface TypeScriptMappedTypeParameterStub extends JSStubElement<TypeScriptMappedTypeParameter> {
}
