/*
 * Gives object literal properties a flags layout of their own that adds no elements to the named
 * stub's layout. Reading and writing therefore go exactly as in JSNamedObjectStubBase: flags,
 * markers, then the name. The class stays abstract, so concrete property stubs come from
 * subclasses that supply createPsi.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of an object literal property; its name is written after the flags.
 */
public abstract class JSPropertyStubImpl extends JSNamedObjectStubBase<JSProperty> implements JSPropertyStub {
  /**
   * Built on the named-object structure with nothing added, so the bits the parent writes are read
   * at the same places.
   */
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSNamedObjectStubBase.FLAGS_STRUCTURE);

  public JSPropertyStubImpl(JSProperty psi, StubElement parent, @NotNull IStubElementType elementType, int flags) {
    super(psi, parent, elementType, flags);
  }

  public JSPropertyStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  /**
   * Returning this structure makes readFlag decode the word with a layout that starts with the one
   * the parent encoded.
   */
  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }
}
