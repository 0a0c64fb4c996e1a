/*
 * Keeps an index signature as a stub under the fixed INDEX_SIGNATURE element type. The PSI
 * constructor and the stream constructor both forward to JSStubBase, and createPsi returns a
 * TypeScriptIndexSignatureImpl for the stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptIndexSignatureImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexSignatureStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an index signature of an interface or object type; it stores nothing beyond the base stub data.
 */
public final class TypeScriptIndexSignatureStubImpl extends JSStubBase<TypeScriptIndexSignature> implements TypeScriptIndexSignatureStub {
  public TypeScriptIndexSignatureStubImpl(TypeScriptIndexSignature psi, StubElement parent) {
    super(psi, parent, TypeScriptStubElementTypes.INDEX_SIGNATURE);
  }

  /**
   * Using the same element type as the tree constructor keeps writing and reading in step; this
   * class reads no data of its own.
   */
  public TypeScriptIndexSignatureStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, TypeScriptStubElementTypes.INDEX_SIGNATURE);
  }

  @Override
  public TypeScriptIndexSignature createPsi() {
    return new TypeScriptIndexSignatureImpl(this, getStubType());
  }
}
