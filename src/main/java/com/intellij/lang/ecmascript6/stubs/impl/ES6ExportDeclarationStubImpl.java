/*
 * Stands for an export declaration in the stub tree with no data of its own, so its stream holds
 * only what JSStubBase writes. Both constructors and createPsi name the type EXPORT_DECLARATION
 * themselves instead of taking it from a caller, so this stub is only ever of that type.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportDeclarationImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportDeclarationStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of an export declaration: export { a, b as c } from "m", export * from "m", export var x.
 */
public final class ES6ExportDeclarationStubImpl extends JSStubBase<ES6ExportDeclaration> implements ES6ExportDeclarationStub {
  public ES6ExportDeclarationStubImpl(ES6ExportDeclaration psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.EXPORT_DECLARATION);
  }

  public ES6ExportDeclarationStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.EXPORT_DECLARATION);
  }

  @Override
  public ES6ExportDeclaration createPsi() {
    // The constant here equals getStubType(), since both constructors pass the same type.
    return new ES6ExportDeclarationImpl(this, ES6StubElementTypes.EXPORT_DECLARATION);
  }
}
