package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of one exported name in the braces of an export declaration.
 */
public interface ES6ExportSpecifierStub extends JSStubElement<ES6ExportSpecifier> {
}
