package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSCallExpression;

/**
 * Stub of a call expression.
 */
public interface JSCallExpressionStub extends JSStubElement<JSCallExpression> {
}
