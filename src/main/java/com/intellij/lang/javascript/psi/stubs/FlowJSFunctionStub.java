package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.FlowJSFunction;

/**
 * Stub of a Flow function declaration or method.
 */
public interface FlowJSFunctionStub extends JSFunctionStubBase<FlowJSFunction> {
}
