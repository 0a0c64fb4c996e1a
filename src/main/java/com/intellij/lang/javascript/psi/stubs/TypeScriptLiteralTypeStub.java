package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptLiteralType;

/**
 * Stub of a literal type node: a string or a number used as a type.
 */
public interface TypeScriptLiteralTypeStub<T extends TypeScriptLiteralType> extends JSStubElement<T> {
}
