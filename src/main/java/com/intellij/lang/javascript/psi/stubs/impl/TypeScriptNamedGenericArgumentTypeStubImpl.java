/*
 * Builds the stub from a parsed node when the stub tree is made, or rebuilds it from the stub
 * stream when it is read back, and createPsi turns it into a node backed by this stub. No fields
 * are added, so serialize is inherited and the stream holds only what the base class writes.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNamedGenericArgumentTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNamedGenericArgumentTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a named generic argument type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptNamedGenericArgumentTypeStubImpl extends JSStubBase<TypeScriptNamedGenericArgumentType> implements TypeScriptNamedGenericArgumentTypeStub {
  /**
   * The element type comes from the caller rather than being fixed here, and the node later gets
   * it back through getStubType.
   */
  public TypeScriptNamedGenericArgumentTypeStubImpl(TypeScriptNamedGenericArgumentType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * Reads exactly what the inherited serialize wrote; any field added later needs a matching write
   * and read in the same order.
   */
  public TypeScriptNamedGenericArgumentTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptNamedGenericArgumentType createPsi() {
    // The node is bound to this stub and to the element type it was created with.
    return new TypeScriptNamedGenericArgumentTypeImpl(this, getStubType());
  }
}
