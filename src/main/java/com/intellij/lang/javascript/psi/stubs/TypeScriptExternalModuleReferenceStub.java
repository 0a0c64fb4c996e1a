package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;

/**
 * Stub of the require("m") part of a TypeScript import-equals declaration.
 */
public interface TypeScriptExternalModuleReferenceStub extends JSStubElement<TypeScriptExternalModuleReference> {
}
