/*
 * Abstract base stub for variables. It packs five boolean facts about a variable into the flag
 * word it inherits from the qualified-object stub: const, block scope, having an initializer,
 * having its own initializer, and whether the initializer is kept in the stub. Subclasses pass
 * their own bits in childFlags, and the getters decode each fact from the stored flags.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.JSVariableStubBase;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSVariableStubBaseImpl<T extends JSVariable> extends JSQualifiedObjectStubBase<T> implements JSVariableStubBase<T> {
  private static final BooleanStructureElement IS_CONST_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement HAS_BLOCK_SCOPE_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement HAS_INITIALIZER_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement HAS_OWN_INITIALIZER_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement KEEPS_INITIALIZER_STUB_FLAG = new BooleanStructureElement();
  /**
   * The parent's structure comes first, so these five flags follow the qualified-object flags in
   * the layout, and subclasses extending this structure must keep that order.
   */
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(
    JSQualifiedObjectStubBase.FLAGS_STRUCTURE, IS_CONST_FLAG, HAS_BLOCK_SCOPE_FLAG, HAS_INITIALIZER_FLAG,
    HAS_OWN_INITIALIZER_FLAG, KEEPS_INITIALIZER_STUB_FLAG
  );


  public JSVariableStubBaseImpl(@NotNull T var, @Nullable StubElement parent, @NotNull JSStubElementType<?, T> elementType, int childFlags) {
    // Each writeFlag call starts from childFlags and sets one flag, and the results are ORed into
    // one word that also keeps the subclass's bits.
    super(var, parent, elementType,
          writeFlag(childFlags, FLAGS_STRUCTURE, IS_CONST_FLAG, var.isConst()) |
          writeFlag(childFlags, FLAGS_STRUCTURE, HAS_BLOCK_SCOPE_FLAG, var.hasBlockScope()) |
          writeFlag(childFlags, FLAGS_STRUCTURE, HAS_INITIALIZER_FLAG, var.hasInitializer()) |
          writeFlag(childFlags, FLAGS_STRUCTURE, HAS_OWN_INITIALIZER_FLAG, var.hasOwnInitializer()) |
          writeFlag(childFlags, FLAGS_STRUCTURE,
                    KEEPS_INITIALIZER_STUB_FLAG, JSStubIndexingUtils.keepsInitializerStub(var)));
  }

  public JSVariableStubBaseImpl(@NotNull StubInputStream dataStream, @Nullable StubElement parentStub,
                                @NotNull IStubElementType elementType) throws IOException {
    // Used when loading from the stub stream; the flags come from the data read by the superclass,
    // not from PSI.
    super(dataStream, parentStub, elementType);
  }

  /** 
   * Obsolete, should not be used.
   */
  @ApiStatus.Obsolete
  public JSVariableStubBaseImpl(String name, boolean isConst, String initial, String qName, 
                                StubElement parentStub, @NotNull JSContext jsContext, 
                                @NotNull JSAttributeList.AccessType accessType,
                                @NotNull IStubElementType elementType, int childFlags) {
    // Only three flags are written here, with block scope fixed to false and initializer presence
    // taken from whether initial is non-null; the own-initializer and keep-initializer flags are
    // left as they are in childFlags.
    super(name, qName, parentStub, jsContext, accessType, elementType,
          writeFlag(childFlags, FLAGS_STRUCTURE, IS_CONST_FLAG, isConst) |
          writeFlag(childFlags, FLAGS_STRUCTURE, HAS_BLOCK_SCOPE_FLAG, false) |
          writeFlag(childFlags, FLAGS_STRUCTURE, HAS_INITIALIZER_FLAG, initial != null));
  }

  @Override
  public boolean isConst() {
    return readFlag(IS_CONST_FLAG);
  }

  @Override
  public boolean hasInitializer() {
    // This flag and hasOwnInitializer are filled from separate PSI queries, so the two values can
    // differ.
    return readFlag(HAS_INITIALIZER_FLAG);
  }

  @Override
  public boolean hasOwnInitializer() {
    return readFlag(HAS_OWN_INITIALIZER_FLAG);
  }

  @Override
  public boolean keepsInitializerStub() {
    // Reports the value that keepsInitializerStub gave when the stub was built from PSI.
    return readFlag(KEEPS_INITIALIZER_STUB_FLAG);
  }

  @Override
  public boolean hasBlockScope() {
    return readFlag(HAS_BLOCK_SCOPE_FLAG);
  }

  @Override
  @NotNull
  protected FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }
}
