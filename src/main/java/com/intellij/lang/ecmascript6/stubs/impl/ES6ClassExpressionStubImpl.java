/*
 * Differs from the class declaration stub it extends only in the PSI it rebuilds. Its stored data,
 * stream layout and index entries are those of ES6ClassStubImpl.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassExpressionImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a class expression.
 */
public final class ES6ClassExpressionStubImpl extends ES6ClassStubImpl {
  public ES6ClassExpressionStubImpl(ES6Class psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public ES6ClassExpressionStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  public ES6Class createPsi() {
    // Replaces the parent's ES6ClassImpl, so the node comes back from the stub as a class
    // expression rather than a declaration.
    return new ES6ClassExpressionImpl(this, getStubType());
  }
}
