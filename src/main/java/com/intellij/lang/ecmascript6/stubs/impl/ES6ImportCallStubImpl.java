/*
 * Keeps a dynamic import call in the stub tree with nothing beyond the base stub data; one
 * constructor builds it from the parsed element, the other reads it back from the stub stream, and
 * createPsi wraps it in a stub-backed element.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportCallImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportCallStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of a dynamic import call: import("module").
 */
public final class ES6ImportCallStubImpl extends JSStubBase<ES6ImportCall> implements ES6ImportCallStub {
  public ES6ImportCallStubImpl(ES6ImportCall psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.IMPORT_CALL);
  }

  public ES6ImportCallStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads only what the base class wrote, because this stub adds no fields of its own.
    super(dataStream, parentStub, ES6StubElementTypes.IMPORT_CALL);
  }

  @Override
  public ES6ImportCall createPsi() {
    return new ES6ImportCallImpl(this, ES6StubElementTypes.IMPORT_CALL);
  }
}
