package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportSpecifierImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportSpecifierStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of one exported name in the braces of an export declaration.
 */
public final class ES6ExportSpecifierStubImpl extends JSStubBase<ES6ExportSpecifier> implements ES6ExportSpecifierStub {
  public ES6ExportSpecifierStubImpl(ES6ExportSpecifier psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.EXPORT_SPECIFIER);
  }

  public ES6ExportSpecifierStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.EXPORT_SPECIFIER);
  }

  @Override
  public ES6ExportSpecifier createPsi() {
    return new ES6ExportSpecifierImpl(this, ES6StubElementTypes.EXPORT_SPECIFIER);
  }
}
