package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptEnumStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an enum declaration: enum E { A, B = 2 }; it stores the named stub data (its name, indexed as a symbol).
 */
public final class TypeScriptEnumStubImpl extends JSNamedObjectStubBase<TypeScriptEnum> implements TypeScriptEnumStub {
  public TypeScriptEnumStubImpl(TypeScriptEnum psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.TYPESCRIPT_ENUM, 0);
  }

  public TypeScriptEnumStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, JSStubElementTypes.TYPESCRIPT_ENUM);
  }

  @Override
  public TypeScriptEnum createPsi() {
    return new TypeScriptEnumImpl(this);
  }
}
