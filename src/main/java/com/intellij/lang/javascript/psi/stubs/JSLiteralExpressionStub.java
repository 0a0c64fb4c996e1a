package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSLiteralExpression;

/**
 * Stub of a literal expression.
 */
public interface JSLiteralExpressionStub extends JSStubElement<JSLiteralExpression> {
}
