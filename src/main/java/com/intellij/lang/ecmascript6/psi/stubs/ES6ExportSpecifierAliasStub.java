package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of the alias after "as" in an export specifier.
 */
public interface ES6ExportSpecifierAliasStub extends JSStubElement<ES6ExportSpecifierAlias> {
}
