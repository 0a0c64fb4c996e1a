package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;

/**
 * Stub of {@code export as namespace Name;} in a declaration file.
 */
public interface TypeScriptGlobalModuleExportDeclarationStub extends JSStubElement<TypeScriptGlobalModuleExportDeclaration> {
}
