/*
 * Builds and restores parameter stubs entirely through the variable stub. Creation passes no extra
 * flags, reading defers to the same chain, and createPsi rebuilds a JSParameterImpl from the stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.impl.JSParameterImpl;
import com.intellij.lang.javascript.psi.stubs.JSParameterStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a parameter of a plain JavaScript function; written and read as a variable's stub.
 */
public final class JSParameterStubImpl extends JSVariableStubImpl<JSParameter> implements JSParameterStub {
  public JSParameterStubImpl(JSParameter psi, StubElement parent, @NotNull IStubElementType elementType) {
    // Zero starts the flags word empty; JSVariableStubImpl then writes its namespace bit into it.
    super(psi, parent, elementType, 0);
  }

  public JSParameterStubImpl(@NotNull StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  public JSParameter createPsi() {
    return new JSParameterImpl(this, getStubType());
  }
}
