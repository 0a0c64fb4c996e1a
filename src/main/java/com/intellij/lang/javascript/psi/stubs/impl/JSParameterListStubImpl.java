package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.impl.JSParameterListImpl;
import com.intellij.lang.javascript.psi.stubs.JSParameterListStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of the parameter list of a plain JavaScript function; it stores nothing beyond the base stub data, its parameters are
 * its child stubs.
 */
public final class JSParameterListStubImpl extends JSStubBase<JSParameterList> implements JSParameterListStub {
  public JSParameterListStubImpl(JSParameterList psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public JSParameterListStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public JSParameterList createPsi() {
    return new JSParameterListImpl(this, getStubType());
  }
}
