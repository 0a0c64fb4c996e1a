/*
 * Gives a string literal type node a stub through the shared literal type stub interface, like the
 * number literal type stub. No fields are added, so the literal text is not stored here and
 * serialize is inherited.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a string literal type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptStringLiteralTypeStubImpl extends JSStubBase<TypeScriptStringLiteralType> implements TypeScriptLiteralTypeStub<TypeScriptStringLiteralType> {
  /**
   * Built from the parsed node; the element type is chosen by the caller.
   */
  public TypeScriptStringLiteralTypeStubImpl(TypeScriptStringLiteralType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * Rebuilds from the stream using only base data, in step with the inherited serialize.
   */
  public TypeScriptStringLiteralTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptStringLiteralType createPsi() {
    // The string literal node is created over this stub with the recorded element type.
    return new TypeScriptStringLiteralTypeImpl(this, getStubType());
  }
}
