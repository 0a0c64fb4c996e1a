package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;

/**
 * Stub of a TypeScript import-equals declaration: import x = require("m") or import x = A.B.
 */
public interface TypeScriptImportStatementStub extends JSStubElement<TypeScriptImportStatement> {
}
