/*
 * Converts an export-as-namespace declaration between PSI and stub. A stub is either built from
 * the tree or read from the stub stream, and createPsi returns a
 * TypeScriptGlobalModuleExportDeclarationImpl backed by it.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptGlobalModuleExportDeclarationImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptGlobalModuleExportDeclarationStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of {@code export as namespace Name;}; it stores nothing beyond the base stub data.
 */
public final class TypeScriptGlobalModuleExportDeclarationStubImpl extends JSStubBase<TypeScriptGlobalModuleExportDeclaration>
  implements TypeScriptGlobalModuleExportDeclarationStub {
  /**
   * Captures the stub from the PSI; everything, including the caller's element type, goes to
   * JSStubBase.
   */
  public TypeScriptGlobalModuleExportDeclarationStubImpl(TypeScriptGlobalModuleExportDeclaration psi, StubElement parent,
                                                         @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * Reads the stub back from the stream. The element type the caller passes here is the one
   * createPsi later hands on.
   */
  public TypeScriptGlobalModuleExportDeclarationStubImpl(@NotNull StubInputStream dataStream, StubElement parent,
                                                         @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptGlobalModuleExportDeclaration createPsi() {
    return new TypeScriptGlobalModuleExportDeclarationImpl(this, getStubType());
  }
}
