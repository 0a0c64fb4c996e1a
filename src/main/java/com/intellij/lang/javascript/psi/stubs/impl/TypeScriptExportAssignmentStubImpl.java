/*
 * Moves an export assignment between PSI and stub. The tree constructor records it, the stream
 * constructor restores it, and createPsi returns a TypeScriptExportAssignmentImpl bound to the
 * stub and its element type.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptExportAssignmentImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExportAssignmentStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a TypeScript export assignment: export = expression; it stores nothing beyond the base stub data.
 */
public final class TypeScriptExportAssignmentStubImpl extends JSStubBase<TypeScriptExportAssignment> implements TypeScriptExportAssignmentStub {
  public TypeScriptExportAssignmentStubImpl(TypeScriptExportAssignment psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * Both constructors hand all work to JSStubBase with the caller's element type, which
   * getStubType() later gives to the PSI.
   */
  public TypeScriptExportAssignmentStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptExportAssignment createPsi() {
    return new TypeScriptExportAssignmentImpl(this, getStubType());
  }
}
