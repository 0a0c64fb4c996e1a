package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;

/**
 * Stub of the type parameters of a generic declaration: <T, U extends T = string>.
 */
public interface TypeScriptTypeParameterListStub extends JSStubElement<TypeScriptTypeParameterList> {
}
