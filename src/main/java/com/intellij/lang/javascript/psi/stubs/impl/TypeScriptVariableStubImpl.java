/*
 * Keeps a TypeScript variable's stub in the same flags and stream format as the general variable
 * stub. It adds no data of its own, so both constructors simply hand on to the base. Only
 * createPsi differs: it builds a TypeScript variable node.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a variable of TypeScript code; written and read as a variable's stub.
 */
public class TypeScriptVariableStubImpl extends JSVariableStubImpl<JSVariable> {
  public TypeScriptVariableStubImpl(JSVariable psi, StubElement parent, @NotNull IStubElementType elementType, int flags) {
    super(psi, parent, elementType, flags);
  }

  public TypeScriptVariableStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public JSVariable createPsi() {
    // The casts narrow this stub and its element type to the generic forms the node's constructor
    // takes. They are unchecked, hence the suppressed warning.
    return new TypeScriptVariableImpl((JSVariableStub<JSVariable>)this, (JSStubElementType<JSVariableStub<JSVariable>, JSVariable>)getStubType());
  }
}
