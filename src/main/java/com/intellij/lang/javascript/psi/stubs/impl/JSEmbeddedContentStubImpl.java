package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl;
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an embedded block; it stores only the flags. Its element type (one for each dialect) is kept, so the PSI
 * read back from it knows the dialect the block is parsed in.
 */
public class JSEmbeddedContentStubImpl extends JSStubBase<JSEmbeddedContent> implements JSEmbeddedContentStub {
  public JSEmbeddedContentStubImpl(@NotNull JSEmbeddedContent psi, StubElement parentStub, @NotNull IStubElementType elementType) {
    super(psi, parentStub, elementType);
  }

  public JSEmbeddedContentStubImpl(@NotNull StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  public JSEmbeddedContent createPsi() {
    return new JSEmbeddedContentImpl(this, getStubType());
  }
}
