/*
 * Holds the stub of a Flow type cast. It is built from parsed PSI or read from the stub stream,
 * and createPsi turns it back into a cast element backed by the stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.flow.psi.impl.FlowJSTypeCastImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a Flow type cast ((x: T)); it stores nothing beyond the base stub data.
 */
public final class FlowJSTypeCastStubImpl extends JSStubBase<FlowJSTypeCastImpl> {
  /**
   * Builds the stub with the element type chosen by the caller.
   */
  public FlowJSTypeCastStubImpl(FlowJSTypeCastImpl psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public FlowJSTypeCastStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public FlowJSTypeCastImpl createPsi() {
    // Returns a cast implementation bound to this stub and its element type.
    return new FlowJSTypeCastImpl(this, getStubType());
  }
}
