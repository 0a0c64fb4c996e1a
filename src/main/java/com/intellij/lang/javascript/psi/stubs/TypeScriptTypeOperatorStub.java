package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;

/**
 * Stub of a type built with a type operator: keyof T, unique symbol, readonly T[].
 */
public interface TypeScriptTypeOperatorStub extends JSStubElement<TypeScriptTypeOperator> {
}
