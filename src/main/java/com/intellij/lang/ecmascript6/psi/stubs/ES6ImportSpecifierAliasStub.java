package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of the alias after "as" in an import specifier.
 */
public interface ES6ImportSpecifierAliasStub extends JSStubElement<ES6ImportSpecifierAlias> {
}
