/*
 * Keeps the alias of an export specifier in the stub tree and stores and indexes nothing beyond
 * JSStubBase. The exported name is not held here: the specifier stub takes it when it is created
 * and puts it in the exported-names index itself. This stub only marks the alias node.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportSpecifierAliasImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportSpecifierAliasStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of the alias after "as" in an export specifier.
 */
public final class ES6ExportSpecifierAliasStubImpl extends JSStubBase<ES6ExportSpecifierAlias> implements ES6ExportSpecifierAliasStub {
  public ES6ExportSpecifierAliasStubImpl(ES6ExportSpecifierAlias psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.EXPORT_SPECIFIER_ALIAS);
  }

  /**
   * There is no type parameter, so a stub read back is always typed EXPORT_SPECIFIER_ALIAS,
   * matching the type it was written under.
   */
  public ES6ExportSpecifierAliasStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.EXPORT_SPECIFIER_ALIAS);
  }

  @Override
  public ES6ExportSpecifierAlias createPsi() {
    return new ES6ExportSpecifierAliasImpl(this, ES6StubElementTypes.EXPORT_SPECIFIER_ALIAS);
  }
}
