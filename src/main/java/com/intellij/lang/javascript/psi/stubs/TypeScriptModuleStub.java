package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;

/**
 * Stub of a namespace or module declaration: namespace N.M { ... }, declare module "m" { ... }.
 */
public interface TypeScriptModuleStub extends JSStubElement<TypeScriptModule> {
}
