/*
 * Stub for an ES6 reference list, built on JSReferenceListStubBase, which receives every
 * constructor argument unchanged. It is made either from a parsed ES6ReferenceList while indexing
 * or from serialized data, with the caller supplying the element type in both cases. createPsi
 * wraps the stub in a stub-backed ES6ReferenceListImpl.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.psi.stubs.ES6ReferenceListStub;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.stubs.JSReferenceListStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSReferenceListStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ES6ReferenceListStubImpl extends JSReferenceListStubBase<ES6ReferenceList> implements ES6ReferenceListStub {
  /**
   * Deserializing constructor; an IOException from reading the stream propagates to the caller.
   */
  public ES6ReferenceListStubImpl(final StubInputStream dataStream,
                                  final StubElement parentStub,
                                  final @NotNull JSStubElementType<? extends JSReferenceListStub, ES6ReferenceList> type)
    throws IOException {
    super(dataStream, parentStub, type);
  }

  public ES6ReferenceListStubImpl(final ES6ReferenceList psi,
                                  final StubElement parentStub,
                                  final @NotNull JSStubElementType<? extends JSReferenceListStub, ES6ReferenceList> type) {
    super(psi, parentStub, type);
  }

  @Override
  public ES6ReferenceList createPsi() {
    return new ES6ReferenceListImpl(this);
  }
}
