/*
 * Converts a mapped type node between PSI and stub. It is built from the tree or read from the
 * stub stream, both through JSStubBase, and createPsi turns it back into a
 * TypeScriptMappedTypeImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptMappedTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a mapped type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptMappedTypeStubImpl extends JSStubBase<TypeScriptMappedType> implements TypeScriptMappedTypeStub {
  public TypeScriptMappedTypeStubImpl(TypeScriptMappedType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * The caller's element type is kept by the base and returned by getStubType() in createPsi.
   */
  public TypeScriptMappedTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptMappedType createPsi() {
    return new TypeScriptMappedTypeImpl(this, getStubType());
  }
}
