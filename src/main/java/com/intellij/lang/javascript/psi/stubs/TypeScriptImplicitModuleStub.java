package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;

/**
 * Stub of the implicit module of a TypeScript file that imports or exports.
 */
public interface TypeScriptImplicitModuleStub extends JSStubElement<TypeScriptImplicitModule> {
}
