package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeArgumentListImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of the type arguments of a generic reference or call; the arguments are stubs of their own, so it stores
 * nothing beyond the base stub data.
 */
public final class TypeScriptTypeArgumentListStubImpl extends JSStubBase<TypeScriptTypeArgumentList> implements TypeScriptTypeArgumentListStub {
  public TypeScriptTypeArgumentListStubImpl(TypeScriptTypeArgumentList psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public TypeScriptTypeArgumentListStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptTypeArgumentList createPsi() {
    return new TypeScriptTypeArgumentListImpl(this, getStubType());
  }
}
