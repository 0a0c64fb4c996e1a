package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;

/**
 * Stub of a type in parentheses: (A | B).
 */
public interface TypeScriptParenthesizedTypeStub extends JSStubElement<TypeScriptParenthesizedType> {
}
