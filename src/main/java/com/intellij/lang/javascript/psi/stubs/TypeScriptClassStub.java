package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;

/**
 * Stub of a TypeScript class declaration or class expression: class A<T> extends B { ... }.
 */
public interface TypeScriptClassStub extends JSStubElement<TypeScriptClass> {
}
