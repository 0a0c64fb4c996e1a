/*
 * Keeps the alias of an import specifier in the stub tree with only the base stub data; it is
 * built from the parsed alias or read back from the stub stream, and createPsi rebuilds a
 * stub-backed alias element from it.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportSpecifierAliasImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierAliasStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of the alias after "as" in an import specifier.
 */
public final class ES6ImportSpecifierAliasStubImpl extends JSStubBase<ES6ImportSpecifierAlias> implements ES6ImportSpecifierAliasStub {
  public ES6ImportSpecifierAliasStubImpl(ES6ImportSpecifierAlias psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.IMPORT_SPECIFIER_ALIAS);
  }

  public ES6ImportSpecifierAliasStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.IMPORT_SPECIFIER_ALIAS);
  }

  @Override
  public ES6ImportSpecifierAlias createPsi() {
    // Uses the same IMPORT_SPECIFIER_ALIAS type as both constructors, so the rebuilt element
    // reports the type the stub was stored under.
    return new ES6ImportSpecifierAliasImpl(this, ES6StubElementTypes.IMPORT_SPECIFIER_ALIAS);
  }
}
