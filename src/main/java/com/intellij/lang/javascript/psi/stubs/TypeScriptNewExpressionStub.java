package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;

/**
 * Stub of a TypeScript new expression that a framework's indexing asked to keep.
 */
public interface TypeScriptNewExpressionStub extends JSStubElement<TypeScriptNewExpression> {
}
