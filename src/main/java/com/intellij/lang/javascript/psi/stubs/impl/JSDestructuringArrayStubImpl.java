/*
 * Stub for a destructuring array pattern that stores nothing beyond what JSStubBase keeps. One
 * constructor builds it from PSI and the other reads it from a stub stream, both tagged
 * DESTRUCTURING_ARRAY. createPsi wraps the stub back into a JSDestructuringArrayImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.impl.JSDestructuringArrayImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

public final class JSDestructuringArrayStubImpl extends JSStubBase<JSDestructuringArray> {

  public JSDestructuringArrayStubImpl(JSDestructuringArray psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.DESTRUCTURING_ARRAY);
  }

  public JSDestructuringArrayStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, JSStubElementTypes.DESTRUCTURING_ARRAY);
  }

  @Override
  public JSDestructuringArray createPsi() {
    return new JSDestructuringArrayImpl(this);
  }
}
