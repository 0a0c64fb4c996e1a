package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportSpecifierImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportSpecifierStub;
import com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Stub of one exported name in the braces of an export declaration; it stores the name the module exports (the alias where
 * there is one) and is found by it in the exported-names index.
 */
public final class ES6ExportSpecifierStubImpl extends JSNamedObjectStubBase<ES6ExportSpecifier> implements ES6ExportSpecifierStub {
  public ES6ExportSpecifierStubImpl(ES6ExportSpecifier psi, StubElement parent) {
    super(ES6ImportSpecifierStubImpl.getAliasOrDeclaredName(psi), parent, ES6StubElementTypes.EXPORT_SPECIFIER, 0);
  }

  public ES6ExportSpecifierStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.EXPORT_SPECIFIER);
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    super.index(sink);
    if (getName() != null) sink.occurrence(ES6ExportedNamesIndex.KEY, getName());
  }

  @Override
  public ES6ExportSpecifier createPsi() {
    return new ES6ExportSpecifierImpl(this, ES6StubElementTypes.EXPORT_SPECIFIER);
  }
}
