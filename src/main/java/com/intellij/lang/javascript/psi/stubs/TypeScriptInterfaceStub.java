package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;

/**
 * Stub of an interface declaration: interface I<T> { ... }.
 */
public interface TypeScriptInterfaceStub extends JSStubElement<TypeScriptInterface> {
}
