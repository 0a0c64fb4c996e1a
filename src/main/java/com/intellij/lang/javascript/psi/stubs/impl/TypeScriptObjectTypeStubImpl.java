/*
 * Holds an object type node in the stub tree without extra data. Its members, if stubbed, hang
 * below it as child stubs, and the two constructors pair with the inherited serialize.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptObjectTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptObjectTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an object type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptObjectTypeStubImpl extends JSStubBase<TypeScriptObjectType> implements TypeScriptObjectTypeStub {
  /**
   * Built while the stub tree is created from the parsed node; the caller picks the element type.
   */
  public TypeScriptObjectTypeStubImpl(TypeScriptObjectType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * Rebuilds the stub from the stream, reading only what the base class wrote.
   */
  public TypeScriptObjectTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptObjectType createPsi() {
    // The new node is backed by this stub, so it can answer from the stub data before the tree is
    // loaded.
    return new TypeScriptObjectTypeImpl(this, getStubType());
  }
}
