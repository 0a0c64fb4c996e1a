package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;

/**
 * Stub of a named type argument: Name = Type.
 */
public interface TypeScriptNamedGenericArgumentTypeStub extends JSStubElement<TypeScriptNamedGenericArgumentType> {
}
