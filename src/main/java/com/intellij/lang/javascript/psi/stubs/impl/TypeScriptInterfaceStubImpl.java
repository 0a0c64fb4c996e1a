/*
 * Holds an interface declaration as a named stub under the fixed TYPESCRIPT_INTERFACE element
 * type. One constructor records it from the PSI with flags 0, the other reads it back from the
 * stub stream, and createPsi rebuilds a TypeScriptInterfaceImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptInterfaceImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptInterfaceStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an interface declaration: interface I<T> { ... }; it stores the named stub data (its name, indexed as a symbol).
 */
public final class TypeScriptInterfaceStubImpl extends JSNamedObjectStubBase<TypeScriptInterface> implements TypeScriptInterfaceStub {
  public TypeScriptInterfaceStubImpl(TypeScriptInterface psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.TYPESCRIPT_INTERFACE, 0);
  }

  /**
   * JSNamedObjectStubBase reads the name data; this class reads nothing more.
   */
  public TypeScriptInterfaceStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, JSStubElementTypes.TYPESCRIPT_INTERFACE);
  }

  @Override
  public TypeScriptInterface createPsi() {
    return new TypeScriptInterfaceImpl(this);
  }
}
