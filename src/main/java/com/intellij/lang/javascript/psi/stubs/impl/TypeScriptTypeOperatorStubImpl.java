package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeOperatorTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeOperatorStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a type operator type node; it stores nothing, not even the flags, so its element type reads nothing back.
 */
public final class TypeScriptTypeOperatorStubImpl extends JSStubBase<TypeScriptTypeOperator> implements TypeScriptTypeOperatorStub {
  public TypeScriptTypeOperatorStubImpl(StubElement parent, @NotNull IStubElementType elementType) {
    super(parent, elementType, 0);
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) {
  }

  @Override
  public TypeScriptTypeOperator createPsi() {
    return new TypeScriptTypeOperatorTypeImpl(this, getStubType());
  }
}
