package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of the braces of an import declaration with its specifiers.
 */
public interface ES6NamedImportsStub extends JSStubElement<ES6NamedImports> {
}
