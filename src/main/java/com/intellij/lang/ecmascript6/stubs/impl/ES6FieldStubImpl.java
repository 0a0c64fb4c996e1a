/*
 * Keeps a class field in the stub tree by reusing the variable stub, so its stored data and index
 * entries are those of JSVariableStubImpl. Only the rebuilt PSI, an ES6FieldImpl, is specific to
 * fields.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6FieldImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSVariableStubImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a class field.
 */
public final class ES6FieldStubImpl extends JSVariableStubImpl<JSVariable> {
  public ES6FieldStubImpl(JSVariable psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType, 0);
  }

  public ES6FieldStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  public JSVariable createPsi() {
    // On both paths the element type comes from the caller, and it is handed on to the PSI
    // unchanged.
    return new ES6FieldImpl(this, getStubType());
  }
}
