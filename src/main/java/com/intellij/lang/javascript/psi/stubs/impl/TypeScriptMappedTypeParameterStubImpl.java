package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptMappedTypeParameterImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeParameterStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of the key parameter of a mapped type: the K in keyof T of [K in keyof T]: V; it stores nothing beyond the base stub data.
 */
public final class TypeScriptMappedTypeParameterStubImpl extends JSStubBase<TypeScriptMappedTypeParameter> implements TypeScriptMappedTypeParameterStub {
  public TypeScriptMappedTypeParameterStubImpl(TypeScriptMappedTypeParameter psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public TypeScriptMappedTypeParameterStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptMappedTypeParameter createPsi() {
    return new TypeScriptMappedTypeParameterImpl(this, getStubType());
  }
}
