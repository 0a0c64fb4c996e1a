/*
 * Stores a TypeScript class field through JSVariableStubImpl without adding data. Subclasses such
 * as the enum member stub reuse its constructors and override only createPsi.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFieldImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a field of a TypeScript class; written and read as a variable's stub.
 */
public class TypeScriptFieldStubImpl extends JSVariableStubImpl<JSVariable> {
  /**
   * Flags go straight to JSVariableStubImpl; the enum member stub passes 0 here.
   */
  public TypeScriptFieldStubImpl(JSVariable psi, StubElement parent, @NotNull IStubElementType elementType, int flags) {
    super(psi, parent, elementType, flags);
  }

  public TypeScriptFieldStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  /**
   * The cast presents this stub to TypeScriptFieldImpl as a JSVariableStub.
   */
  @Override
  @SuppressWarnings("unchecked")
  public JSVariable createPsi() {
    return new TypeScriptFieldImpl((JSVariableStub)this, getStubType());
  }
}
