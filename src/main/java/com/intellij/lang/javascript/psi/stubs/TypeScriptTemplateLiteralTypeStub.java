package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTemplateLiteralType;

/**
 * Stub of a template literal type node.
 */
public interface TypeScriptTemplateLiteralTypeStub extends JSStubElement<TypeScriptTemplateLiteralType> {
}
