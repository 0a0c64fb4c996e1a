/*
 * Stub for an ES6 object-literal property that adds one boolean to the flags inherited from
 * JSPropertyStubImpl: whether the property is written in shorthand form. The flag is packed into
 * the flags int when the stub is built from PSI. It is read back through the extended layout that
 * getFlagsStructure returns.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.psi.impl.ES6PropertyImpl;
import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.stubs.impl.JSPropertyStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ES6PropertyStubImpl extends JSPropertyStubImpl {
  private static final BooleanStructureElement IS_ES6_SHORTHAND = new BooleanStructureElement();

  private static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSPropertyStubImpl.FLAGS_STRUCTURE, IS_ES6_SHORTHAND);

  public ES6PropertyStubImpl(final JSProperty psi, final StubElement parentStub) {
    // Starts from 0 and sets only the shorthand flag, so { a } stores true and { a: a } stores
    // false. The cast means psi must be an ES6Property.
    super(psi, parentStub, ES6StubElementTypes.ES6_PROPERTY,
          writeFlag(0, FLAGS_STRUCTURE, IS_ES6_SHORTHAND, ((ES6Property)psi).isShorthanded()));
  }

  public ES6PropertyStubImpl(final StubInputStream stream, final StubElement parentStub) throws IOException {
    super(stream, parentStub, ES6StubElementTypes.ES6_PROPERTY);
  }

  /**
   * Returning the extended layout rather than the parent one is what lets readFlag locate
   * IS_ES6_SHORTHAND in the flags.
   */
  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  @Override
  public JSProperty createPsi() {
    return new ES6PropertyImpl(this);
  }

  public boolean isShorthanded() {
    return readFlag(IS_ES6_SHORTHAND);
  }
}
