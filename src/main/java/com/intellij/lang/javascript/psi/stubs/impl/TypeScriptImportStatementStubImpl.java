/*
 * Stores an import-equals declaration as a stub with the fixed TYPESCRIPT_IMPORT_STATEMENT element
 * type. A stub is built from the PSI or read from the stub stream, and createPsi makes a
 * TypeScriptImportStatementImpl from it.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImportStatementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImportStatementStub;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a TypeScript import-equals declaration; it stores nothing beyond the base stub data.
 */
public final class TypeScriptImportStatementStubImpl extends JSStubBase<TypeScriptImportStatement> implements TypeScriptImportStatementStub {
  public TypeScriptImportStatementStubImpl(TypeScriptImportStatement psi, StubElement parent) {
    super(psi, parent, TypeScriptStubElementTypes.TYPESCRIPT_IMPORT_STATEMENT);
  }

  /**
   * There are no extra fields, so JSStubBase reads everything, under the same element type the
   * tree constructor uses.
   */
  public TypeScriptImportStatementStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, TypeScriptStubElementTypes.TYPESCRIPT_IMPORT_STATEMENT);
  }

  /**
   * Only the stub is passed to the PSI; the element type is fixed and not forwarded.
   */
  @Override
  public TypeScriptImportStatement createPsi() {
    return new TypeScriptImportStatementImpl(this);
  }
}
