/*
 * Keeps a template literal type node in the stub tree with no extra data. Both constructors pass
 * the caller's element type to the base class, and createPsi hands it to the new node.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTemplateLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTemplateLiteralTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTemplateLiteralTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a template literal type node; it stores nothing beyond the base stub data.
 */
public final class TypeScriptTemplateLiteralTypeStubImpl extends JSStubBase<TypeScriptTemplateLiteralType> implements TypeScriptTemplateLiteralTypeStub {
  /**
   * The node's parts are not copied into the stub; only the base data is collected.
   */
  public TypeScriptTemplateLiteralTypeStubImpl(TypeScriptTemplateLiteralType psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * Reads the base data only, matching the inherited serialize byte for byte.
   */
  public TypeScriptTemplateLiteralTypeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public TypeScriptTemplateLiteralType createPsi() {
    // The template literal node is backed by this stub and keeps the element type given at
    // construction.
    return new TypeScriptTemplateLiteralTypeImpl(this, getStubType());
  }
}
