package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of a dynamic import call: import("module").
 */
public interface ES6ImportCallStub extends JSStubElement<ES6ImportCall> {
}
