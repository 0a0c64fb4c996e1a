package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSReturnStatement;

/**
 * Stub of a return statement.
 */
public interface JSReturnStatementStub extends JSStubElement<JSReturnStatement> {
  /** Whether the stub keeps the stub of the returned expression. */
  boolean keepsReturnedExpressionStub();
}
