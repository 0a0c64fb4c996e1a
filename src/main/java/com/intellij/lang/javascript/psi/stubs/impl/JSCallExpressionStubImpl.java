/*
 * Holds the stub of a call kept for indexing. Both constructors fix the element type to
 * CALL_EXPRESSION, and createPsi builds the call PSI back from the stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.impl.JSCallExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSCallExpressionStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a call that a framework's indexing asked to keep; it stores nothing beyond the flags.
 */
public final class JSCallExpressionStubImpl extends JSStubBase<JSCallExpression> implements JSCallExpressionStub {
  public JSCallExpressionStubImpl(JSCallExpression psi, StubElement parent) {
    // Builds from parsed PSI, with the element type fixed rather than passed in.
    super(psi, parent, JSStubElementTypes.CALL_EXPRESSION);
  }

  public JSCallExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    // Uses the same fixed element type on reading as on writing.
    super(dataStream, parent, JSStubElementTypes.CALL_EXPRESSION);
  }

  @Override
  public JSCallExpression createPsi() {
    // Unlike the array literal stub, this one hands its stub type to the PSI.
    return new JSCallExpressionImpl(this, getStubType());
  }
}
