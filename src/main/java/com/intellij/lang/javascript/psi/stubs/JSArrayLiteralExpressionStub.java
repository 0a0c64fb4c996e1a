package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;

/**
 * Stub of an array literal.
 */
public interface JSArrayLiteralExpressionStub extends JSStubElement<JSArrayLiteralExpression> {
}
