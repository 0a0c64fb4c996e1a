package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;

/**
 * Stub of an indexed access type node.
 */
public interface TypeScriptIndexedAccessTypeStub extends JSStubElement<TypeScriptIndexedAccessType> {
}
