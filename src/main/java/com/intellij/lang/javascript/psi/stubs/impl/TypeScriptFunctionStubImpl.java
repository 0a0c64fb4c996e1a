package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a TypeScript function declaration or method; its parameters and types are stubs of their own, so it stores nothing beyond
 * the named stub data (its name, indexed as a symbol where its element type says so).
 */
public final class TypeScriptFunctionStubImpl extends JSNamedObjectStubBase<TypeScriptFunction> implements TypeScriptFunctionStub<TypeScriptFunction> {
  public TypeScriptFunctionStubImpl(TypeScriptFunction psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.TYPESCRIPT_FUNCTION, 0);
  }

  public TypeScriptFunctionStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, JSStubElementTypes.TYPESCRIPT_FUNCTION);
  }

  @Override
  public TypeScriptFunction createPsi() {
    return new TypeScriptFunctionImpl(this, getStubType());
  }
}
