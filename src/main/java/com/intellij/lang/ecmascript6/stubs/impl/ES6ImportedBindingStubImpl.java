/*
 * Keeps the default binding of an import in the stub tree as a named stub; the name comes from the
 * parsed binding or from the stub stream, index files it under the import-declaration-part index,
 * and createPsi rebuilds a stub-backed binding element.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportedBindingImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportedBindingStub;
import com.intellij.lang.javascript.psi.stubs.ES6ImportDeclarationPartIndex;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Stub of the default binding of an import declaration: import a from "m"; it stores the name it binds and is found by it in
 * the import-declaration-part index.
 */
public final class ES6ImportedBindingStubImpl extends JSNamedObjectStubBase<ES6ImportedBinding> implements ES6ImportedBindingStub {
  public ES6ImportedBindingStubImpl(ES6ImportedBinding psi, StubElement parent) {
    // The stored name is whatever getName returns and may be null; index below allows for that.
    super(psi.getName(), parent, ES6StubElementTypes.IMPORTED_BINDING, 0);
  }

  public ES6ImportedBindingStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.IMPORTED_BINDING);
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    super.index(sink);
    // A nameless binding gets no entry here, so it cannot be found by name; for import a from "m"
    // the key recorded is a.
    if (getName() != null) sink.occurrence(ES6ImportDeclarationPartIndex.KEY, getName());
  }

  @Override
  public ES6ImportedBinding createPsi() {
    return new ES6ImportedBindingImpl(this, ES6StubElementTypes.IMPORTED_BINDING);
  }
}
