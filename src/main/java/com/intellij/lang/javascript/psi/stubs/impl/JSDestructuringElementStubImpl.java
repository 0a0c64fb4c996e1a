/*
 * Generic stub base for destructuring elements that adds one flag, whether the element has its own
 * initializer, to the flags of JSGistDataOwnerStub. Subclasses compute their own bits and pass
 * them in as childFlags, and this constructor sets the initializer bit on top of them. Subclasses
 * also chain their own FlagsStructure onto this one and override getFlagsStructure, so readFlag
 * resolves both parent and child elements.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringElementImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class JSDestructuringElementStubImpl<PsiT extends JSDestructuringElement> extends JSGistDataOwnerStub<PsiT> {

  private static final BooleanStructureElement HAS_OWN_INITIALIZER_FLAG = new BooleanStructureElement();

  /**
   * Protected so that subclasses can build their own flag structures on top of it.
   */
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSGistDataOwnerStub.FLAGS_STRUCTURE, HAS_OWN_INITIALIZER_FLAG);

  public JSDestructuringElementStubImpl(PsiT psi,
                                        StubElement parent,
                                        JSStubElementType<?, ?> elementType,
                                        int childFlags) {
    // writeFlag sets the initializer bit into the caller's childFlags rather than replacing them,
    // so a subclass's bits survive.
    super(psi, parent, elementType, writeFlag(childFlags, FLAGS_STRUCTURE, HAS_OWN_INITIALIZER_FLAG, psi.hasOwnInitializer()));
  }

  public JSDestructuringElementStubImpl(StubInputStream dataStream,
                                        StubElement parentStub,
                                        JSStubElementType<?, ?> elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  public PsiT createPsi() {
    // Builds a JSDestructuringElementImpl tagged DESTRUCTURING_ELEMENT and casts it to PsiT; the
    // parameter subclass overrides this to build its own PSI type.
    return (PsiT)new JSDestructuringElementImpl<>(this, JSStubElementTypes.DESTRUCTURING_ELEMENT);
  }

  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  /**
   * Read from the flags, for stubs built from PSI and for stubs read from a stream alike.
   */
  public boolean hasOwnInitializer() {
    return readFlag(HAS_OWN_INITIALIZER_FLAG);
  }
}
