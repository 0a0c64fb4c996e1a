package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterDefault;

/**
 * Stub of a type parameter's default: {@code = V}.
 */
public interface TypeScriptTypeParameterDefaultStub extends JSStubElement<TypeScriptTypeParameterDefault> {
}
