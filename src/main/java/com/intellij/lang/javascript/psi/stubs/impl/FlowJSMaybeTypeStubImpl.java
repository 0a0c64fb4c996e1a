package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.flow.psi.impl.FlowJSMaybeTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.FlowJSMaybeType;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a Flow maybe type node (?T); its inner type is a stub of its own, so it stores nothing beyond the base stub data.
 */
public final class FlowJSMaybeTypeStubImpl extends JSStubBase<FlowJSMaybeType> {
  public FlowJSMaybeTypeStubImpl(FlowJSMaybeType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public FlowJSMaybeTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public FlowJSMaybeType createPsi() {
    return new FlowJSMaybeTypeImpl(this, getStubType());
  }
}
