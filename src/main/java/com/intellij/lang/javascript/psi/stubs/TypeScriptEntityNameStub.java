package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.typescript.psi.TypeScriptEntityName;

/**
 * Stub of an entity name: the qualified name of an import-equals declaration, import x = A.B.C.
 */
public interface TypeScriptEntityNameStub extends JSStubElement<TypeScriptEntityName> {
}
