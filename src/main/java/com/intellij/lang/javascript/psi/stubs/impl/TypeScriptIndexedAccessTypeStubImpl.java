package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptIndexedAccessTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexedAccessTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an indexed access type node; it stores nothing, not even the flags, so its element type reads nothing back.
 */
public final class TypeScriptIndexedAccessTypeStubImpl extends JSStubBase<TypeScriptIndexedAccessType> implements TypeScriptIndexedAccessTypeStub {
  public TypeScriptIndexedAccessTypeStubImpl(StubElement parent, @NotNull IStubElementType elementType) {
    super(parent, elementType, 0);
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) {
  }

  @Override
  public TypeScriptIndexedAccessType createPsi() {
    return new TypeScriptIndexedAccessTypeImpl(this, getStubType());
  }
}
