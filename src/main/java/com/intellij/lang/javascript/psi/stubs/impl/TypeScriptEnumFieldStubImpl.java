/*
 * Reuses the field stub for enum members and changes only the PSI it produces. Writing and reading
 * are those of TypeScriptFieldStubImpl and, through it, JSVariableStubImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumFieldImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a member of a TypeScript enum; written and read as a field's stub.
 */
public class TypeScriptEnumFieldStubImpl extends TypeScriptFieldStubImpl {
  /**
   * Accepts only a TypeScriptEnumFieldImpl and passes flags 0 to the field stub.
   */
  public TypeScriptEnumFieldStubImpl(TypeScriptEnumFieldImpl psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType, 0);
  }

  public TypeScriptEnumFieldStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  /**
   * Overrides the field's createPsi so that a stored enum member comes back as a
   * TypeScriptEnumFieldImpl rather than a TypeScriptFieldImpl.
   */
  @Override
  @SuppressWarnings("unchecked")
  public JSVariable createPsi() {
    return new TypeScriptEnumFieldImpl((JSVariableStub)this, getStubType());
  }
}
