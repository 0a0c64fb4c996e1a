package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportDeclarationImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportDeclarationStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

/**
 * Stub of an import declaration: import a, { b as c } from "m"; it stores the module text of an import without bindings
 * (import "m", quotes included; null where a from clause names the module) after the base stub data.
 */
public final class ES6ImportDeclarationStubImpl extends JSStubBase<ES6ImportDeclaration> implements ES6ImportDeclarationStub {
  private final @Nullable String myImportModuleText;

  public ES6ImportDeclarationStubImpl(ES6ImportDeclaration psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.IMPORT_DECLARATION);
    myImportModuleText = psi.getImportModuleText();
  }

  public ES6ImportDeclarationStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.IMPORT_DECLARATION);
    myImportModuleText = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    dataStream.writeBoolean(myImportModuleText != null);
    if (myImportModuleText != null) dataStream.writeUTF(myImportModuleText);
  }

  /** The module text of an import without bindings, with its quotes; null where a from clause names the module. */
  public @Nullable String getImportModuleText() {
    return myImportModuleText;
  }

  @Override
  public ES6ImportDeclaration createPsi() {
    return new ES6ImportDeclarationImpl(this, ES6StubElementTypes.IMPORT_DECLARATION);
  }
}
