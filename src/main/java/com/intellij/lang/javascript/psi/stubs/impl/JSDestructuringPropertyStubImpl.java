/*
 * Stub for a destructuring property that extends the named-object stub with a single rest flag.
 * That flag is computed from the PSI at construction, stored in the inherited flags int, and read
 * back through the structure that getFlagsStructure returns.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class JSDestructuringPropertyStubImpl extends JSNamedObjectStubBase<JSDestructuringProperty> {

  private static final BooleanStructureElement IS_REST_FLAG = new BooleanStructureElement();

  /**
   * Chains IS_REST_FLAG after the named-object flags, so both sets share one flags int.
   */
  private static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSNamedObjectStubBase.FLAGS_STRUCTURE, IS_REST_FLAG);

  public JSDestructuringPropertyStubImpl(JSDestructuringProperty clazz, StubElement parent) {
    // Only the rest bit is computed here, starting from 0, from clazz.isRest().
    super(clazz, parent, JSStubElementTypes.DESTRUCTURING_PROPERTY, writeFlag(0, FLAGS_STRUCTURE, IS_REST_FLAG, clazz.isRest()));
  }

  public JSDestructuringPropertyStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, JSStubElementTypes.DESTRUCTURING_PROPERTY);
  }

  @Override
  public JSDestructuringProperty createPsi() {
    return new JSDestructuringPropertyImpl(this);
  }

  /**
   * Returns the extended structure so that readFlag can resolve IS_REST_FLAG as well as the
   * inherited flags.
   */
  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  /**
   * Works the same for a stub built from PSI and a stub read from a stream, since both keep the
   * bit in the flags.
   */
  public boolean isRest() {
    return readFlag(IS_REST_FLAG);
  }
}
