/*
 * Stores a parameter as a variable stub, so the variable stub base class does all writing, reading
 * and storing of its data. Both constructors fix the element type to the TypeScript parameter
 * type.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterImpl;
import com.intellij.lang.javascript.psi.stubs.JSParameterStub;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a parameter of a TypeScript function or signature; written and read as a variable's stub.
 */
public class TypeScriptParameterStubImpl extends JSVariableStubImpl<JSParameter> implements JSParameterStub {
  public TypeScriptParameterStubImpl(JSParameter psi, StubElement parent) {
    // The constant 0 is handed to the variable stub constructor as it stands, next to the fixed
    // parameter element type.
    super(psi, parent, TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER, 0);
  }

  public TypeScriptParameterStubImpl(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reading uses the stream constructor of the variable stub, with the same fixed element type
    // as the tree constructor.
    super(dataStream, parentStub, TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER);
  }

  @Override
  public JSParameter createPsi() {
    // The parameter node is created over this stub with its fixed element type.
    return new TypeScriptParameterImpl(this, getStubType());
  }
}
