package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSParameterList;

/**
 * Stub of a function's parameter list; its parameters are its child stubs.
 */
public interface JSParameterListStub extends JSStubElement<JSParameterList> {
}
