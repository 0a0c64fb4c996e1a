package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;

/**
 * Stub of an enum declaration: enum E { A, B = 2 }.
 */
public interface TypeScriptEnumStub extends JSStubElement<TypeScriptEnum> {
}
