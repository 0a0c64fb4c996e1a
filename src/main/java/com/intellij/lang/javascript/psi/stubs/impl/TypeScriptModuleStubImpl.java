package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a namespace or module declaration: namespace N.M { ... }, declare module "m" { ... }; it stores nothing beyond the base stub data.
 */
public final class TypeScriptModuleStubImpl extends JSStubBase<TypeScriptModule> implements TypeScriptModuleStub {
  public TypeScriptModuleStubImpl(TypeScriptModule psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public TypeScriptModuleStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptModule createPsi() {
    return new TypeScriptModuleImpl(this, getStubType());
  }
}
