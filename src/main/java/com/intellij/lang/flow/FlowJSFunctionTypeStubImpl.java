package com.intellij.lang.flow;

import com.intellij.lang.javascript.flow.psi.impl.FlowJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.FlowJSFunctionType;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a Flow function type node; its parameters and return type are stubs of their own, so it stores nothing beyond the base stub data.
 */
public final class FlowJSFunctionTypeStubImpl extends JSStubBase<FlowJSFunctionType> implements JSFunctionStubBase<FlowJSFunctionType> {
  public FlowJSFunctionTypeStubImpl(FlowJSFunctionType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public FlowJSFunctionTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public FlowJSFunctionType createPsi() {
    return new FlowJSFunctionTypeImpl(this, getStubType());
  }
}
