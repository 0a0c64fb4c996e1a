package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;

/**
 * Stub of an object type node.
 */
public interface TypeScriptObjectTypeStub extends JSStubElement<TypeScriptObjectType> {
}
