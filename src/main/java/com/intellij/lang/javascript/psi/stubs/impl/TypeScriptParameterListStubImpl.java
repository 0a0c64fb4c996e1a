package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterListImpl;
import com.intellij.lang.javascript.psi.stubs.JSParameterListStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of the parameter list of a TypeScript function or signature; it stores nothing beyond the base stub data, its
 * parameters are its child stubs.
 */
public final class TypeScriptParameterListStubImpl extends JSStubBase<JSParameterList> implements JSParameterListStub {
  public TypeScriptParameterListStubImpl(JSParameterList psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public TypeScriptParameterListStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public JSParameterList createPsi() {
    return new TypeScriptParameterListImpl(this, getStubType());
  }
}
