package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterConstraint;

/**
 * Stub of a type parameter's constraint: {@code extends U}.
 */
public interface TypeScriptTypeParameterConstraintStub extends JSStubElement<TypeScriptTypeParameterConstraint> {
}
