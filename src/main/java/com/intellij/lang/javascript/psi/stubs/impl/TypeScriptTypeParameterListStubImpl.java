package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterListImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterListStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of the type parameters of a generic declaration: <T, U extends T = string>; the parameters are stubs of their own, so it stores nothing beyond the base stub data.
 */
public final class TypeScriptTypeParameterListStubImpl extends JSStubBase<TypeScriptTypeParameterList> implements TypeScriptTypeParameterListStub {
  public TypeScriptTypeParameterListStubImpl(TypeScriptTypeParameterList psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public TypeScriptTypeParameterListStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptTypeParameterList createPsi() {
    return new TypeScriptTypeParameterListImpl(this, getStubType());
  }
}
