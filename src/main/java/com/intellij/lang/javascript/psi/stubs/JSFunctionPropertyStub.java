package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSFunctionProperty;

/**
 * Stub of a method of an object literal.
 */
public interface JSFunctionPropertyStub<T extends JSFunctionProperty> extends JSFunctionStubBase<T> {
}
