/*
 * Maps an infer type node between PSI and stub. Both constructors pass the caller's element type
 * to JSStubBase, and createPsi gives that type to a new TypeScriptInferTypeImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptInferTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptInferTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an infer type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptInferTypeStubImpl extends JSStubBase<TypeScriptInferType> implements TypeScriptInferTypeStub {
  public TypeScriptInferTypeStubImpl(TypeScriptInferType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * Reading is entirely JSStubBase's, as this stub writes nothing of its own.
   */
  public TypeScriptInferTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  /**
   * Each call builds a new PSI object for this stub.
   */
  @Override
  public TypeScriptInferType createPsi() {
    return new TypeScriptInferTypeImpl(this, getStubType());
  }
}
