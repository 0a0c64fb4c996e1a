/*
 * Stub for a destructuring parameter that adds optional and rest flags on top of the initializer
 * flag from JSDestructuringElementStubImpl. The PSI constructor computes the two bits here, and
 * the parent constructor then sets the initializer bit. All three are read back through the
 * structure that getFlagsStructure returns.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.impl.JSDestructuringParameterImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class JSDestructuringParameterStubImpl extends JSDestructuringElementStubImpl<JSDestructuringParameter> {

  private static final BooleanStructureElement IS_OPTIONAL_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement IS_REST_FLAG = new BooleanStructureElement();

  /**
   * Chains the optional and rest elements after the parent's structure, which already holds the
   * initializer flag.
   */
  private static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSDestructuringElementStubImpl.FLAGS_STRUCTURE,
                                                                           IS_OPTIONAL_FLAG, IS_REST_FLAG);

  public JSDestructuringParameterStubImpl(JSDestructuringParameter psi, StubElement parent) {
    // Each writeFlag starts from 0 and sets a single bit, so OR-ing the two results combines them.
    // Example: a rest parameter that is not optional yields just the IS_REST_FLAG bit, and the
    // parent then adds the initializer bit.
    super(psi, parent, JSStubElementTypes.DESTRUCTURING_PARAMETER,
          writeFlag(0, FLAGS_STRUCTURE, IS_OPTIONAL_FLAG, psi.isOptional())
          | writeFlag(0, FLAGS_STRUCTURE, IS_REST_FLAG, psi.isRest()));
  }

  public JSDestructuringParameterStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, JSStubElementTypes.DESTRUCTURING_PARAMETER);
  }

  @Override
  public JSDestructuringParameter createPsi() {
    return new JSDestructuringParameterImpl(this);
  }

  /**
   * Returns this class's structure rather than the parent's, so readFlag resolves the two flags
   * declared here.
   */
  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  public boolean isOptional() {
    return readFlag(IS_OPTIONAL_FLAG);
  }

  public boolean isRest() {
    return readFlag(IS_REST_FLAG);
  }
}
