/*
 * Turns an external module reference's PSI into a stub and back. One constructor builds from the
 * tree, the other from the stub stream, and createPsi makes a
 * TypeScriptExternalModuleReferenceImpl that reads from this stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleReferenceStub;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.psi.impl.TypeScriptExternalModuleReferenceImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an external module reference, require("m"); it stores nothing beyond the base stub data.
 */
public final class TypeScriptExternalModuleReferenceStubImpl extends JSStubBase<TypeScriptExternalModuleReference>
  implements TypeScriptExternalModuleReferenceStub {
  public TypeScriptExternalModuleReferenceStubImpl(TypeScriptExternalModuleReference psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * Deserialisation is left to JSStubBase; this class writes no extra data, so there is nothing
   * further to read here.
   */
  public TypeScriptExternalModuleReferenceStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  /**
   * The PSI receives getStubType(), the element type this stub was built with.
   */
  @Override
  public TypeScriptExternalModuleReference createPsi() {
    return new TypeScriptExternalModuleReferenceImpl(this, getStubType());
  }
}
