/*
 * Holds the stub of a declaration attribute. It is built from parsed PSI or from the stub stream,
 * stores no data of its own, and becomes an attribute element again through createPsi.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSAttributeImpl;
import com.intellij.lang.javascript.psi.stubs.JSAttributeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an attribute of a declaration: [Name(key = value)]; it stores nothing beyond the base stub data.
 */
public final class JSAttributeStubImpl extends JSStubBase<JSAttribute> implements JSAttributeStub {
  /**
   * The element type is supplied by the caller and kept for createPsi.
   */
  public JSAttributeStubImpl(JSAttribute psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public JSAttributeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    // Only base data is read, in step with this class serializing nothing extra.
    super(dataStream, parent, elementType);
  }

  @Override
  public JSAttribute createPsi() {
    // The attribute PSI is bound to this stub and its stub type.
    return new JSAttributeImpl(this, getStubType());
  }
}
