package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptPropertySignatureImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptPropertySignatureStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a property signature of an interface or object type; it stores nothing beyond the base stub data and keeps the element type it was made by.
 */
public final class TypeScriptPropertySignatureStubImpl extends JSStubBase<TypeScriptPropertySignature> implements TypeScriptPropertySignatureStub {
  public TypeScriptPropertySignatureStubImpl(TypeScriptPropertySignature psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public TypeScriptPropertySignatureStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptPropertySignature createPsi() {
    return new TypeScriptPropertySignatureImpl(this, getStubType());
  }
}
