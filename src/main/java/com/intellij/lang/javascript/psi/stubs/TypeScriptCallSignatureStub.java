package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;

/**
 * Stub of a call or construct signature ({@code (x: T): R}, {@code new (x: T): R}) of an interface or object type.
 */
public interface TypeScriptCallSignatureStub extends JSStubElement<TypeScriptCallSignature> {
}
