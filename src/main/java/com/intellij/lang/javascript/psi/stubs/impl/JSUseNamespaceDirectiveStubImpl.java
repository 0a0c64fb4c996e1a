/*
 * Keeps a use namespace directive in the stub tree with only the base data. The flags start at
 * zero and the framework markers come from the registered handlers; the stream constructor reads
 * back just those. createPsi rebuilds a JSUseNamespaceDirectiveImpl from this stub and its type.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSUseNamespaceDirectiveImpl;
import com.intellij.lang.javascript.psi.stubs.JSUseNamespaceDirectiveStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a use namespace directive; it stores nothing beyond the base stub data.
 */
public final class JSUseNamespaceDirectiveStubImpl extends JSStubBase<JSUseNamespaceDirective> implements JSUseNamespaceDirectiveStub {
  public JSUseNamespaceDirectiveStubImpl(JSUseNamespaceDirective psi, StubElement parent, @NotNull IStubElementType elementType) {
    // The three-argument base constructor is used, so the flags word is zero.
    super(psi, parent, elementType);
  }

  public JSUseNamespaceDirectiveStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    // With no fields of its own the class needs no serialize override, because the base's read
    // matches the base's write.
    super(dataStream, parent, elementType);
  }

  @Override
  public JSUseNamespaceDirective createPsi() {
    return new JSUseNamespaceDirectiveImpl(this, getStubType());
  }
}
