package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;

/**
 * Stub of a this type node.
 */
public interface TypeScriptThisTypeStub extends JSStubElement<TypeScriptThisType> {
}
