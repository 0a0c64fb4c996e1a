/*
 * Stub for a destructuring object pattern that stores nothing beyond what JSStubBase keeps. One
 * constructor builds it from PSI and the other reads it from a stub stream, both tagged
 * DESTRUCTURING_OBJECT. createPsi wraps the stub back into a JSDestructuringObjectImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.impl.JSDestructuringObjectImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

public final class JSDestructuringObjectStubImpl extends JSStubBase<JSDestructuringObject> {

  public JSDestructuringObjectStubImpl(JSDestructuringObject psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.DESTRUCTURING_OBJECT);
  }

  public JSDestructuringObjectStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, JSStubElementTypes.DESTRUCTURING_OBJECT);
  }

  @Override
  public JSDestructuringObject createPsi() {
    return new JSDestructuringObjectImpl(this);
  }
}
