/*
 * Gives a number literal type node a stub, typed through the shared literal type stub interface
 * with its own node class. Neither constructor adds data, so the value is not kept in the stub and
 * serialize is inherited.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptNumberLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a number literal type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptNumberLiteralTypeStubImpl extends JSStubBase<TypeScriptNumberLiteralType> implements TypeScriptLiteralTypeStub<TypeScriptNumberLiteralType> {
  /**
   * The element type is supplied by the caller and passed unchanged to the base class.
   */
  public TypeScriptNumberLiteralTypeStubImpl(TypeScriptNumberLiteralType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * Reads back only the base data; the two constructors must stay in step with the inherited
   * serialize.
   */
  public TypeScriptNumberLiteralTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptNumberLiteralType createPsi() {
    // Creates the number literal node, which gets the element type recorded at construction.
    return new TypeScriptNumberLiteralTypeImpl(this, getStubType());
  }
}
