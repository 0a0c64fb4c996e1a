/*
 * Represents a single type node as a stub with only base data. A caller-chosen element type is
 * passed through both constructors and handed to the node created by createPsi.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptSingleTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptSingleTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a single type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptSingleTypeStubImpl extends JSStubBase<TypeScriptSingleType> implements TypeScriptSingleTypeStub {
  /**
   * Takes no data from the node beyond what the base class collects.
   */
  public TypeScriptSingleTypeStubImpl(TypeScriptSingleType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * The matching read for the inherited serialize; both must read and write the same fields in the
   * same order.
   */
  public TypeScriptSingleTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptSingleType createPsi() {
    // The node receives the element type that was passed in at construction.
    return new TypeScriptSingleTypeImpl(this, getStubType());
  }
}
