/*
 * Represents a file's implicit module as a stub under the fixed IMPLICIT_MODULE element type. One
 * constructor builds it from the PSI, the other reads it from the stub stream, and createPsi
 * rebuilds a TypeScriptImplicitModuleImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitModuleImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImplicitModuleStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of the implicit module of a TypeScript file that imports or exports; it stores nothing beyond the base stub data.
 */
public final class TypeScriptImplicitModuleStubImpl extends JSStubBase<TypeScriptImplicitModule> implements TypeScriptImplicitModuleStub {
  public TypeScriptImplicitModuleStubImpl(TypeScriptImplicitModule psi, StubElement parent) {
    super(psi, parent, TypeScriptStubElementTypes.IMPLICIT_MODULE);
  }

  /**
   * Both constructors name the same element type, so a stub reads back under the type it was
   * written with.
   */
  public TypeScriptImplicitModuleStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, TypeScriptStubElementTypes.IMPLICIT_MODULE);
  }

  /**
   * The PSI constructor is given only the stub, with no element type.
   */
  @Override
  public TypeScriptImplicitModule createPsi() {
    return new TypeScriptImplicitModuleImpl(this);
  }
}
