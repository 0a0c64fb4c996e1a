/*
 * Stores a typeof type's reference text after the base data, with a presence flag so that a
 * missing text round-trips as null. serialize and the stream constructor must keep one order: base
 * data, flag, then the text only when the flag is true. getReferenceText then answers from the
 * stub without the tree.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeofTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeofTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a typeof type node: it stores the reference text after the base stub data, so the type is read without the tree.
 */
public final class TypeScriptTypeofTypeStubImpl extends JSStubBase<TypeScriptTypeofType> implements TypeScriptTypeofTypeStub {
  /**
   * Null when the node yields no reference text; read by getReferenceText.
   */
  private final @Nullable String myReferenceText;

  public TypeScriptTypeofTypeStubImpl(TypeScriptTypeofType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
    // Captured from the parsed node once, when the stub tree is built.
    myReferenceText = psi.getReferenceText();
  }

  public TypeScriptTypeofTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
    // A false flag means no string follows, so nothing more is read.
    myReferenceText = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    // Base data first, since the stream constructor reads super's data before the flag.
    super.serialize(dataStream);
    // writeUTF cannot take null, so a flag precedes the text; reference text a.b writes true then
    // a.b, and a missing text writes false only.
    dataStream.writeBoolean(myReferenceText != null);
    if (myReferenceText != null) dataStream.writeUTF(myReferenceText);
  }

  @Override
  public @Nullable String getReferenceText() {
    // Returns the stored text without loading the tree; null means none was recorded.
    return myReferenceText;
  }

  @Override
  public TypeScriptTypeofType createPsi() {
    // The typeof node is backed by this stub and gets its element type.
    return new TypeScriptTypeofTypeImpl(this, getStubType());
  }
}
