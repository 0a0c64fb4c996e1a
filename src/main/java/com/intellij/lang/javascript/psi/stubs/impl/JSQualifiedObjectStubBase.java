package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.index.flags.NullableEnumStructureElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a named declaration that may stand for a class or an interface: whether it does is taken from the
 * PSI and kept in the flags, after the bits of the named stub.
 */
public abstract class JSQualifiedObjectStubBase<T extends PsiElement> extends JSNamedObjectStubBase<T> {
  private static final NullableEnumStructureElement<JSElementBase.ClassOrInterface> CLASS_OR_INTERFACE_FLAG =
    new NullableEnumStructureElement<>(JSElementBase.ClassOrInterface.class);
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSNamedObjectStubBase.FLAGS_STRUCTURE, CLASS_OR_INTERFACE_FLAG);

  /**
   * childFlags is laid out by the subclass's structure, which starts with this one, so the bits written here
   * keep their place.
   */
  protected JSQualifiedObjectStubBase(T psi, StubElement parent, @NotNull IStubElementType elementType, int childFlags) {
    super(psi, parent, elementType, writeFlag(childFlags, FLAGS_STRUCTURE, CLASS_OR_INTERFACE_FLAG,
                                              psi instanceof JSElementBase ? ((JSElementBase)psi).isClassOrInterface() : null));
  }

  protected JSQualifiedObjectStubBase(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  /** A stub made without its PSI: only the name is kept; the qualified name, context and access type have no place in it. */
  protected JSQualifiedObjectStubBase(String name, String qName, StubElement parent, @NotNull JSContext jsContext,
                                      @NotNull JSAttributeList.AccessType accessType, @NotNull IStubElementType elementType, int childFlags) {
    super(name, parent, elementType, childFlags);
  }

  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    JSElementBase.ClassOrInterface value = readFlag(CLASS_OR_INTERFACE_FLAG);
    return value != null ? value : JSElementBase.ClassOrInterface.NONE;
  }
}
