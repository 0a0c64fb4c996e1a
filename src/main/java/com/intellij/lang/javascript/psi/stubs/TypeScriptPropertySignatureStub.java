package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;

/**
 * Stub of a property signature ({@code name?: T}) of an interface or object type.
 */
public interface TypeScriptPropertySignatureStub extends JSStubElement<TypeScriptPropertySignature> {
}
