/*
 * Holds a type parameter's default in the stub tree with only base data. The default's type is a
 * child stub, and the element type chosen by the caller flows through both constructors into the
 * created node.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterDefault;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterDefaultImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterDefaultStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a type parameter's default: {@code = V}; it stores the base stub data, its type is a child stub.
 */
public final class TypeScriptTypeParameterDefaultStubImpl extends JSStubBase<TypeScriptTypeParameterDefault> implements TypeScriptTypeParameterDefaultStub {
  public TypeScriptTypeParameterDefaultStubImpl(TypeScriptTypeParameterDefault psi, StubElement parent, @NotNull IStubElementType elementType) {
    // Collects nothing beyond the base data from the parsed default node.
    super(psi, parent, elementType);
  }

  public TypeScriptTypeParameterDefaultStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    // Reads the base data only; the inherited serialize wrote nothing more.
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptTypeParameterDefault createPsi() {
    // The default node is backed by this stub and receives its element type.
    return new TypeScriptTypeParameterDefaultImpl(this, getStubType());
  }
}
