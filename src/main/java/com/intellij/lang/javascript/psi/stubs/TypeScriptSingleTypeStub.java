package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;

/**
 * Stub of a single type node.
 */
public interface TypeScriptSingleTypeStub extends JSStubElement<TypeScriptSingleType> {
}
