package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of one imported name in the braces of an import declaration.
 */
public interface ES6ImportSpecifierStub extends JSStubElement<ES6ImportSpecifier> {
}
