package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSAssignmentExpression;

/**
 * Stub of an assignment expression.
 */
public interface JSAssignmentExpressionStub extends JSStubElement<JSAssignmentExpression> {
}
