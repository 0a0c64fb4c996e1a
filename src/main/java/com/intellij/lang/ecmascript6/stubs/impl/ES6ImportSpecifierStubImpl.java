package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportSpecifierImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierStub;
import com.intellij.lang.javascript.psi.stubs.ES6ImportDeclarationPartIndex;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

/**
 * Stub of one imported name in the braces of an import declaration; it stores the local name (the alias where there is one)
 * and is found by it in the import-declaration-part index.
 */
public final class ES6ImportSpecifierStubImpl extends JSNamedObjectStubBase<ES6ImportSpecifier> implements ES6ImportSpecifierStub {
  public ES6ImportSpecifierStubImpl(ES6ImportSpecifier psi, StubElement parent) {
    super(getAliasOrDeclaredName(psi), parent, ES6StubElementTypes.IMPORT_SPECIFIER, 0);
  }

  public ES6ImportSpecifierStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.IMPORT_SPECIFIER);
  }

  /** The name the specifier binds: its alias where it has one, else the name as written. */
  static @Nullable String getAliasOrDeclaredName(@NotNull ES6ImportExportSpecifier specifier) {
    ES6ImportExportSpecifierAlias alias = specifier.getAlias();
    PsiElement aliasName = alias != null ? alias.getNameIdentifier() : null;
    return aliasName != null ? aliasName.getText() : specifier.getDeclaredName();
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    super.index(sink);
    if (getName() != null) sink.occurrence(ES6ImportDeclarationPartIndex.KEY, getName());
  }

  @Override
  public ES6ImportSpecifier createPsi() {
    return new ES6ImportSpecifierImpl(this, ES6StubElementTypes.IMPORT_SPECIFIER);
  }
}
