/*
 * Stub for a shorthand destructuring property, such as a bare name inside an object pattern, that
 * extends the named-object stub with a rest flag. The flag is computed from the PSI at
 * construction and read back through the extended structure. createPsi passes the element type
 * explicitly to the PSI implementation.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.impl.JSDestructuringShorthandedPropertyImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class JSDestructuringShorthandedPropertyStubImpl extends JSNamedObjectStubBase<JSDestructuringShorthandedProperty> {

  private static final BooleanStructureElement IS_REST_FLAG = new BooleanStructureElement();
  /**
   * Chains IS_REST_FLAG after the named-object flags, so readFlag resolves it alongside the
   * inherited ones.
   */
  private static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSNamedObjectStubBase.FLAGS_STRUCTURE, IS_REST_FLAG);

  public JSDestructuringShorthandedPropertyStubImpl(JSDestructuringShorthandedProperty psiElement,
                                                    StubElement parent) {
    // Only the rest bit is computed here, starting from 0, from psiElement.isRest().
    super(psiElement, parent, JSStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY,
          writeFlag(0, FLAGS_STRUCTURE, IS_REST_FLAG, psiElement.isRest()));
  }

  public JSDestructuringShorthandedPropertyStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, JSStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY);
  }

  @Override
  public JSDestructuringShorthandedProperty createPsi() {
    // This PSI constructor also takes the element type, given as
    // DESTRUCTURING_SHORTHANDED_PROPERTY to match the type used in both stub constructors.
    return new JSDestructuringShorthandedPropertyImpl(this, JSStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY);
  }

  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  /**
   * Read from the flags, so it gives the same answer for a stub built from PSI and one read from a
   * stream.
   */
  public boolean isRest() {
    return readFlag(IS_REST_FLAG);
  }
}
