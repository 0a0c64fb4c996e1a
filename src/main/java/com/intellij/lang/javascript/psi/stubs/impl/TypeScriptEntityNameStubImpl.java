/*
 * Maps an entity name between PSI and stub. This class adds no state, so both constructors only
 * forward to JSStubBase, and createPsi rebuilds a TypeScriptEntityNameImpl on top of the stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.stubs.TypeScriptEntityNameStub;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.impl.TypeScriptEntityNameImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an entity name; it stores nothing beyond the base stub data.
 */
public final class TypeScriptEntityNameStubImpl extends JSStubBase<TypeScriptEntityName> implements TypeScriptEntityNameStub {
  public TypeScriptEntityNameStubImpl(TypeScriptEntityName psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public TypeScriptEntityNameStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  /**
   * The PSI receives the stub and its element type, both set by whichever constructor made this
   * stub: the tree one or the stream one.
   */
  @Override
  public TypeScriptEntityName createPsi() {
    return new TypeScriptEntityNameImpl(this, getStubType());
  }
}
