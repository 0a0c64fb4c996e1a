/*
 * Holds a tuple type node as a stub with only base data. Its members are child stubs, and the
 * caller-chosen element type flows through both constructors into the created node.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTupleTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a tuple type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptTupleTypeStubImpl extends JSStubBase<TypeScriptTupleType> implements TypeScriptTupleTypeStub {
  /**
   * The element type is supplied by the caller, not fixed here.
   */
  public TypeScriptTupleTypeStubImpl(TypeScriptTupleType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * The stream carries only base data for this stub, so nothing is read beyond the super call.
   */
  public TypeScriptTupleTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptTupleType createPsi() {
    // The tuple type node gets the element type this stub was built with.
    return new TypeScriptTupleTypeImpl(this, getStubType());
  }
}
