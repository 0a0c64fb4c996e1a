package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;

/**
 * Stub of a type parameter of a generic declaration: T extends U = V.
 */
public interface TypeScriptTypeParameterStub extends JSStubElement<TypeScriptTypeParameter> {
}
