package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportSpecifierImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of one imported name in the braces of an import declaration.
 */
public final class ES6ImportSpecifierStubImpl extends JSStubBase<ES6ImportSpecifier> implements ES6ImportSpecifierStub {
  public ES6ImportSpecifierStubImpl(ES6ImportSpecifier psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.IMPORT_SPECIFIER);
  }

  public ES6ImportSpecifierStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.IMPORT_SPECIFIER);
  }

  @Override
  public ES6ImportSpecifier createPsi() {
    return new ES6ImportSpecifierImpl(this, ES6StubElementTypes.IMPORT_SPECIFIER);
  }
}
