/*
 * Holds a type predicate type node as a stub with only base data. The caller-chosen element type
 * is passed through both constructors, and serialize is inherited.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypePredicateImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypePredicateStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a type predicate type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptTypePredicateStubImpl extends JSStubBase<TypeScriptTypePredicate> implements TypeScriptTypePredicateStub {
  public TypeScriptTypePredicateStubImpl(TypeScriptTypePredicate psi, StubElement parent, @NotNull IStubElementType elementType) {
    // Built from the parsed predicate node; only the base data is collected.
    super(psi, parent, elementType);
  }

  public TypeScriptTypePredicateStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    // Reads the base data only, in step with the inherited serialize.
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptTypePredicate createPsi() {
    // The predicate node is created over this stub with the element type recorded at construction.
    return new TypeScriptTypePredicateImpl(this, getStubType());
  }
}
