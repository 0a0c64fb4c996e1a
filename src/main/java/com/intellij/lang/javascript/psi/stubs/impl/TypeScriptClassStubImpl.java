package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a TypeScript class declaration; it stores nothing beyond the named stub data (its name, indexed as a symbol where
 * its element type says so) and keeps the element type it was made by, so a class expression's stub stays one.
 */
public class TypeScriptClassStubImpl extends JSNamedObjectStubBase<TypeScriptClass> implements TypeScriptClassStub {
  public TypeScriptClassStubImpl(TypeScriptClass psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType, 0);
  }

  public TypeScriptClassStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptClass createPsi() {
    return new TypeScriptClassImpl(this, getStubType());
  }
}
