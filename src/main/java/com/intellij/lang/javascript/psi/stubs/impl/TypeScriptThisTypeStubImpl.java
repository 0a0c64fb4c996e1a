package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptThisTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptThisTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a this type node; it stores nothing, not even the flags, so its element type reads nothing back.
 */
public final class TypeScriptThisTypeStubImpl extends JSStubBase<TypeScriptThisType> implements TypeScriptThisTypeStub {
  public TypeScriptThisTypeStubImpl(StubElement parent, @NotNull IStubElementType elementType) {
    super(parent, elementType, 0);
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) {
  }

  @Override
  public TypeScriptThisType createPsi() {
    return new TypeScriptThisTypeImpl(this, getStubType());
  }
}
