package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of an ES6 class declaration.
 */
public interface ES6ClassStub extends JSStubElement<ES6Class> {
}
