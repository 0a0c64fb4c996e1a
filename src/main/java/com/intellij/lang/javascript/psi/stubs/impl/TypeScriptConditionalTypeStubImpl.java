/*
 * Links a conditional type node to its stub. The first constructor builds the stub from the PSI,
 * the second restores it from the stub stream, and createPsi builds a
 * TypeScriptConditionalTypeImpl backed by the stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptConditionalTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptConditionalTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a conditional type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptConditionalTypeStubImpl extends JSStubBase<TypeScriptConditionalType> implements TypeScriptConditionalTypeStub {
  public TypeScriptConditionalTypeStubImpl(TypeScriptConditionalType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * The element type is supplied by the caller rather than fixed in this class. Whatever type the
   * reader passes is what getStubType() later hands to the PSI.
   */
  public TypeScriptConditionalTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptConditionalType createPsi() {
    return new TypeScriptConditionalTypeImpl(this, getStubType());
  }
}
