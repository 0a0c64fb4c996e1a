/*
 * Changes only which PSI class a TypeScript class stub turns into. Construction and the stream
 * layout come from TypeScriptClassStubImpl, which passes flags 0 on the tree path.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassExpressionImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a TypeScript class expression: const A = class extends B { ... }.
 */
public final class TypeScriptClassExpressionStubImpl extends TypeScriptClassStubImpl {
  public TypeScriptClassExpressionStubImpl(TypeScriptClass psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public TypeScriptClassExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  /**
   * Overrides the class stub's createPsi so that a class expression's stub rebuilds a
   * TypeScriptClassExpressionImpl rather than a TypeScriptClassImpl. The caller's element type,
   * kept by the base, is passed along.
   */
  @Override
  public TypeScriptClass createPsi() {
    return new TypeScriptClassExpressionImpl(this, getStubType());
  }
}
