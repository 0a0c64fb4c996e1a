/*
 * Keeps a type parameter's constraint in the stub tree with only base data. The constraint's type
 * lives in a child stub, and the caller-chosen element type is passed through both constructors to
 * the node.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterConstraint;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterConstraintImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterConstraintStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a type parameter's constraint: {@code extends U}; it stores the base stub data, its type is a child stub.
 */
public final class TypeScriptTypeParameterConstraintStubImpl extends JSStubBase<TypeScriptTypeParameterConstraint> implements TypeScriptTypeParameterConstraintStub {
  public TypeScriptTypeParameterConstraintStubImpl(TypeScriptTypeParameterConstraint psi, StubElement parent, @NotNull IStubElementType elementType) {
    // Built from the parsed constraint node; the element type comes from the caller.
    super(psi, parent, elementType);
  }

  public TypeScriptTypeParameterConstraintStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    // Reads the base data only, matching the inherited serialize.
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptTypeParameterConstraint createPsi() {
    // The constraint node is created over this stub with the element type recorded at
    // construction.
    return new TypeScriptTypeParameterConstraintImpl(this, getStubType());
  }
}
