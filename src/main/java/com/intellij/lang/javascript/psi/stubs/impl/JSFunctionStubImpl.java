package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a JavaScript function declaration or method; its parameters are stubs of their own, so it stores nothing beyond the
 * named stub data (its name, indexed as a symbol where its element type says so, and as an exported name where it is exported).
 */
public final class JSFunctionStubImpl extends JSNamedObjectStubBase<JSFunction> implements JSFunctionStubBase<JSFunction> {
  public JSFunctionStubImpl(JSFunction psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType, 0);
  }

  public JSFunctionStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public JSFunction createPsi() {
    return new JSFunctionImpl<>(this, getStubType());
  }
}
