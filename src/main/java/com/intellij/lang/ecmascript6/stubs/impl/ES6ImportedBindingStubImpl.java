package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportedBindingImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportedBindingStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of the default binding of an import declaration: import a from "m".
 */
public final class ES6ImportedBindingStubImpl extends JSStubBase<ES6ImportedBinding> implements ES6ImportedBindingStub {
  public ES6ImportedBindingStubImpl(ES6ImportedBinding psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.IMPORTED_BINDING);
  }

  public ES6ImportedBindingStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.IMPORTED_BINDING);
  }

  @Override
  public ES6ImportedBinding createPsi() {
    return new ES6ImportedBindingImpl(this, ES6StubElementTypes.IMPORTED_BINDING);
  }
}
