/*
 * Extends the variable base stub's flags with one bit: whether the PSI, when it is a
 * JSVariableBaseImpl, reports its namespace as explicitly declared. The bit is packed into the
 * flags before the super call runs. It is later read with this class's structure, which appends
 * the bit after the base layout, so the base bits keep their places. Parameter stubs reuse this
 * class, and createPsi builds a JSVariableImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a variable; its name is written after the flags, and whether its namespace is declared by its place follows the
 * flags of the variable base.
 */
public class JSVariableStubImpl<T extends JSVariable> extends JSVariableStubBaseImpl<T> implements JSVariableStub<T> {
  private static final BooleanStructureElement NAMESPACE_EXPLICITLY_DECLARED_FLAG = new BooleanStructureElement();
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSVariableStubBaseImpl.FLAGS_STRUCTURE, NAMESPACE_EXPLICITLY_DECLARED_FLAG);

  @SuppressWarnings("unchecked")
  public JSVariableStubImpl(T psi, StubElement parent, @NotNull IStubElementType elementType, int flags) {
    // A PSI that is not a JSVariableBaseImpl gets false for this bit.
    super(psi, parent, (JSStubElementType<?, T>)elementType,
          writeFlag(flags, FLAGS_STRUCTURE, NAMESPACE_EXPLICITLY_DECLARED_FLAG,
                    psi instanceof JSVariableBaseImpl<?, ?> && ((JSVariableBaseImpl<?, ?>)psi).isNamespaceExplicitlyDeclared()));
  }

  /**
   * Reading adds nothing here; the bit comes back inside the flags word that the base reads.
   */
  public JSVariableStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    // This is decoded through getFlagsStructure; a subclass that overrides it has to extend this
    // layout to keep the bit readable.
    return readFlag(NAMESPACE_EXPLICITLY_DECLARED_FLAG);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T createPsi() {
    // The cast to T is unchecked, so a subclass for another variable kind overrides createPsi, as
    // the parameter stub does.
    return (T)new JSVariableImpl<>(this, getStubType());
  }
}
