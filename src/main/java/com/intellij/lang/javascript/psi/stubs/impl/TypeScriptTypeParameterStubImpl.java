/*
 * Gives a type parameter a stub with only base data and a fixed element type. Its constraint and
 * default are child stubs, so both constructors only pass the fixed type to the base class.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterStub;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a type parameter of a generic declaration: T extends U = V; it stores nothing beyond the base stub data.
 */
public final class TypeScriptTypeParameterStubImpl extends JSStubBase<TypeScriptTypeParameter> implements TypeScriptTypeParameterStub {
  public TypeScriptTypeParameterStubImpl(TypeScriptTypeParameter psi, StubElement parent) {
    // The element type is fixed to the type parameter type, so callers pass only the node and
    // parent.
    super(psi, parent, TypeScriptStubElementTypes.TYPE_PARAMETER);
  }

  public TypeScriptTypeParameterStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    // Uses the same fixed element type as the tree constructor, since the stream does not record
    // it.
    super(dataStream, parent, TypeScriptStubElementTypes.TYPE_PARAMETER);
  }

  @Override
  public TypeScriptTypeParameter createPsi() {
    // The node constructor takes only the stub; the element type is not passed.
    return new TypeScriptTypeParameterImpl(this);
  }
}
