package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType;

/**
 * Stub of a const type node.
 */
public interface TypeScriptConstTypeStub extends JSStubElement<TypeScriptConstType> {
}
