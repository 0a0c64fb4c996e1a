/*
 * Stores the modifiers of a declaration as flag bits. Each modifier type gets its own boolean
 * element, appended after the base flags in one flags structure. When built from PSI, the flags
 * come from hasModifier on each modifier, and hasModifier on the stub reads them back. The stream
 * constructor takes the flags as the base reads them.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSAttributeListImpl;
import com.intellij.lang.javascript.psi.stubs.JSAttributeListStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of the modifiers of a declaration: one flag a modifier, in the order of the modifier types.
 */
public final class JSAttributeListStubImpl extends JSStubBase<JSAttributeList> implements JSAttributeListStub {
  /**
   * EnumMap iterates in enum declaration order, so values() yields the elements in modifier order.
   * That order fixes each modifier's place in the layout.
   */
  private static final Map<JSAttributeList.ModifierType, BooleanStructureElement> MODIFIER_FLAGS = new EnumMap<>(JSAttributeList.ModifierType.class);
  private static final FlagsStructure FLAGS_STRUCTURE;

  static {
    // This map must be filled before FLAGS_STRUCTURE is built below, which is why both steps share
    // one static block in this order.
    for (JSAttributeList.ModifierType modifier : JSAttributeList.ModifierType.values()) {
      MODIFIER_FLAGS.put(modifier, new BooleanStructureElement());
    }
    // The base structure comes first and the modifier bits follow. Stored flags are read correctly
    // only with the same set and order of modifier types.
    FLAGS_STRUCTURE = new FlagsStructure(JSStubBase.FLAGS_STRUCTURE, MODIFIER_FLAGS.values().toArray(new BooleanStructureElement[0]));
  }

  public JSAttributeListStubImpl(@NotNull JSAttributeList psi, StubElement parent, @NotNull IStubElementType elementType) {
    // The computed modifier bits are handed to the base as its initial flags, so nothing is
    // serialized beyond the flags.
    super(psi, parent, elementType, modifierFlags(psi));
  }

  public JSAttributeListStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  /**
   * Starts from 0 and sets one bit for each modifier the PSI has. For example, a list whose only
   * modifier is the second enum constant ends with only that constant's element set.
   */
  private static int modifierFlags(@NotNull JSAttributeList psi) {
    int flags = 0;
    for (Map.Entry<JSAttributeList.ModifierType, BooleanStructureElement> entry : MODIFIER_FLAGS.entrySet()) {
      flags = writeFlag(flags, FLAGS_STRUCTURE, entry.getValue(), psi.hasModifier(entry.getKey()));
    }
    return flags;
  }

  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  @Override
  public boolean hasModifier(@NotNull JSAttributeList.ModifierType modifier) {
    // Looks up the modifier's element and reads its bit from the stored flags.
    return readFlag(MODIFIER_FLAGS.get(modifier));
  }

  @Override
  public JSAttributeList createPsi() {
    return new JSAttributeListImpl(this, getStubType());
  }
}
