package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;

/**
 * Stub of a mapped type node.
 */
public interface TypeScriptMappedTypeStub extends JSStubElement<TypeScriptMappedType> {
}
