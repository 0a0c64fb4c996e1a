/*
 * Stub element type for an export specifier alias. It links three views of one node: the parsed
 * PSI, the compact stub saved in indexes, and the stream form that stub is rebuilt from.
 * createStub goes from PSI to stub, deserialize from stream to stub, and construct from syntax
 * node to PSI.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportSpecifierAliasImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportSpecifierAliasStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ExportSpecifierAliasStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ExportSpecifierAliasElementType extends JSStubElementType<ES6ExportSpecifierAliasStub, ES6ExportSpecifierAlias> {
  public ES6ExportSpecifierAliasElementType() {
    // Name under which this element type is registered and shown.
    super("EXPORT_SPECIFIER_ALIAS");
  }

  @NotNull
  @Override
  public ES6ExportSpecifierAliasStub createStub(@NotNull ES6ExportSpecifierAlias psi, StubElement parentStub) {
    // The parent stub is handed on so the new stub sits under it in the stub tree.
    return new ES6ExportSpecifierAliasStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public ES6ExportSpecifierAliasStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    // Any IOException from reading the stream propagates unchanged to the caller.
    return new ES6ExportSpecifierAliasStubImpl(dataStream, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Never actually returns null; a new wrapper is made on every call.
    return new ES6ExportSpecifierAliasImpl(node);
  }
}
