package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportDeclarationImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportDeclarationStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of an import declaration: import a, { b as c } from "m".
 */
public final class ES6ImportDeclarationStubImpl extends JSStubBase<ES6ImportDeclaration> implements ES6ImportDeclarationStub {
  public ES6ImportDeclarationStubImpl(ES6ImportDeclaration psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.IMPORT_DECLARATION);
  }

  public ES6ImportDeclarationStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.IMPORT_DECLARATION);
  }

  @Override
  public ES6ImportDeclaration createPsi() {
    return new ES6ImportDeclarationImpl(this, ES6StubElementTypes.IMPORT_DECLARATION);
  }
}
