package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSParameter;

/**
 * Stub of a function parameter.
 */
public interface JSParameterStub extends JSVariableStub<JSParameter> {
}
