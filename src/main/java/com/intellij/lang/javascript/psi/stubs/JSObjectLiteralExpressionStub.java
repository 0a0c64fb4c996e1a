package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;

/**
 * Stub of an object literal.
 */
public interface JSObjectLiteralExpressionStub extends JSStubElement<JSObjectLiteralExpression> {
}
