package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of an export declaration: export { a, b as c } from "m", export * from "m", export var x.
 */
public interface ES6ExportDeclarationStub extends JSStubElement<ES6ExportDeclaration> {
}
