package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionSignatureImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionSignatureStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a method signature of an interface or object type; it stores its name (not indexed as a symbol) and keeps the element type it was made by.
 */
public final class TypeScriptFunctionSignatureStubImpl extends JSNamedObjectStubBase<TypeScriptFunctionSignature> implements TypeScriptFunctionSignatureStub {
  public TypeScriptFunctionSignatureStubImpl(TypeScriptFunctionSignature psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi.getName(), parent, elementType, 0);
  }

  public TypeScriptFunctionSignatureStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptFunctionSignature createPsi() {
    return new TypeScriptFunctionSignatureImpl(this, getStubType());
  }
}
