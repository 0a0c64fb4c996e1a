package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of an ES6 class declaration; it stores the named stub data (its name, indexed as a symbol, and as an exported name where
 * the class is exported).
 */
public class ES6ClassStubImpl extends JSNamedObjectStubBase<ES6Class> implements ES6ClassStub {
  public ES6ClassStubImpl(ES6Class psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType, 0);
  }

  public ES6ClassStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  public ES6Class createPsi() {
    return new ES6ClassImpl(this, getStubType());
  }
}
