package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionTypeStub;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a function type node; its parameters and return type are stubs of their own, so it stores nothing beyond
 * the base stub data.
 */
public final class TypeScriptFunctionTypeStubImpl extends JSStubBase<TypeScriptFunctionType> implements TypeScriptFunctionTypeStub {
  public TypeScriptFunctionTypeStubImpl(TypeScriptFunctionType psi, StubElement parent) {
    super(psi, parent, TypeScriptStubElementTypes.FUNCTION_TYPE);
  }

  public TypeScriptFunctionTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, TypeScriptStubElementTypes.FUNCTION_TYPE);
  }

  @Override
  public TypeScriptFunctionType createPsi() {
    return new TypeScriptFunctionTypeImpl(this);
  }
}
