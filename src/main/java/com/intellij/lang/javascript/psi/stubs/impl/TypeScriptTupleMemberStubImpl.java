/*
 * Stores a tuple member's optional label after the base data, using a presence flag so that a
 * missing label round-trips as null. serialize and the stream constructor must keep the same
 * order: base data, flag, then the label only when the flag is true.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleMember;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleMemberImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTupleMemberStub;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of one member of a tuple type: the member's label (or none) is written after the flags; its type is a child stub.
 */
public final class TypeScriptTupleMemberStubImpl extends JSStubBase<TypeScriptTupleMember> implements TypeScriptTupleMemberStub {
  /**
   * Null when the member has no label; getName returns it so the label is known from the stub
   * alone.
   */
  private final @Nullable String myName;

  public TypeScriptTupleMemberStubImpl(TypeScriptTupleMember psi, StubElement parent) {
    super(psi, parent, TypeScriptStubElementTypes.TUPLE_MEMBER);
    // Taken from the parsed node once, when the stub tree is built.
    myName = psi.getName();
  }

  public TypeScriptTupleMemberStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, TypeScriptStubElementTypes.TUPLE_MEMBER);
    // The flag decides whether a string follows, so nothing extra is read for an unlabeled member.
    myName = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    // Base data comes first, since the stream constructor calls super before reading the flag.
    super.serialize(dataStream);
    // writeUTF cannot take null, so a flag is written first; an unlabeled member writes false
    // only, a member labeled x writes true then x.
    dataStream.writeBoolean(myName != null);
    if (myName != null) dataStream.writeUTF(myName);
  }

  @Override
  public @Nullable String getName() {
    // Returns the stored label without loading the tree; null means no label.
    return myName;
  }

  @Override
  public TypeScriptTupleMember createPsi() {
    // The member node is created over this stub with its fixed tuple member element type.
    return new TypeScriptTupleMemberImpl(this, getStubType());
  }
}
