package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;

/**
 * Stub of a tuple type node.
 */
public interface TypeScriptTupleTypeStub extends JSStubElement<TypeScriptTupleType> {
}
