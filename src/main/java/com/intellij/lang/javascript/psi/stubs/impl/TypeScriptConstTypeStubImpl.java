/*
 * Converts a const type node between PSI and stub. One constructor captures it from the tree, one
 * reads it back from the stub stream, and createPsi wraps the stub in a TypeScriptConstTypeImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptConstTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptConstTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a const type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptConstTypeStubImpl extends JSStubBase<TypeScriptConstType> implements TypeScriptConstTypeStub {
  public TypeScriptConstTypeStubImpl(TypeScriptConstType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * With no fields of its own, reading is entirely JSStubBase's, so the stream holds only what the
   * base wrote.
   */
  public TypeScriptConstTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptConstType createPsi() {
    return new TypeScriptConstTypeImpl(this, getStubType());
  }
}
