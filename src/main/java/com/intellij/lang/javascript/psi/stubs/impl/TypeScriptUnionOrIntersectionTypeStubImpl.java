/*
 * Keeps in a stub the one fact a union or intersection type node needs besides the base stub data:
 * whether it is a union. The first constructor reads it from the node when the stub is built.
 * serialize writes it after the base data, and the stream constructor reads it back from the same
 * place, so the two must stay in step. createPsi then builds the node over the stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptUnionOrIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptUnionOrIntersectionTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a union or intersection type node: it keeps whether it is a union, written after the flags.
 */
public final class TypeScriptUnionOrIntersectionTypeStubImpl extends JSStubBase<TypeScriptUnionOrIntersectionType>
  implements TypeScriptUnionOrIntersectionTypeStub {
  private final boolean myUnion;

  public TypeScriptUnionOrIntersectionTypeStubImpl(TypeScriptUnionOrIntersectionType psi, StubElement parent,
                                                   @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
    myUnion = psi.isUnionType();
  }

  public TypeScriptUnionOrIntersectionTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent,
                                                   @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parent, elementType);
    // This read must follow the base read, just as serialize writes the flag after the base data.
    // Moving either call alone shifts the stream, and every later value is misread.
    myUnion = dataStream.readBoolean();
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    dataStream.writeBoolean(myUnion);
  }

  @Override
  public boolean isUnion() {
    return myUnion;
  }

  @Override
  public TypeScriptUnionOrIntersectionType createPsi() {
    return new TypeScriptUnionOrIntersectionTypeImpl(this, getStubType());
  }
}
