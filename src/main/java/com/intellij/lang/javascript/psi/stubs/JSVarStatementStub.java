/*
 * Exposes the statement's declaring keyword from stub data, or null where the stub records none.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSVarStatement;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a variable statement.
 */
public interface JSVarStatementStub extends JSStubElement<JSVarStatement> {
  @Nullable JSVarStatement.VarKeyword getVarKeyword();
}
