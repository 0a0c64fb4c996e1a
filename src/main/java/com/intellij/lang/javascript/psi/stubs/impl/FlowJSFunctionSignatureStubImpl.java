/*
 * Holds the stub of a Flow method signature. It implements JSFunctionStubBase, so code that
 * expects function stubs accepts it. It is built from the parsed signature or read back from the
 * stub stream, and it becomes PSI again through createPsi.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.flow.psi.impl.FlowJSFunctionSignatureImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a method signature of a Flow object type or interface; it stores nothing beyond the base stub data.
 */
public final class FlowJSFunctionSignatureStubImpl extends JSStubBase<FlowJSFunctionSignatureImpl> implements JSFunctionStubBase<FlowJSFunctionSignatureImpl> {
  /**
   * The caller's element type is kept and later handed to the PSI that createPsi builds.
   */
  public FlowJSFunctionSignatureStubImpl(FlowJSFunctionSignatureImpl psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public FlowJSFunctionSignatureStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    // Only base data is read, matching the fact that this class writes nothing of its own.
    super(dataStream, parent, elementType);
  }

  @Override
  public FlowJSFunctionSignatureImpl createPsi() {
    // The PSI is built around this stub and its stub type.
    return new FlowJSFunctionSignatureImpl(this, getStubType());
  }
}
