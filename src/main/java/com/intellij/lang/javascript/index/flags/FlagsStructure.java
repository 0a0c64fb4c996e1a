package com.intellij.lang.javascript.index.flags;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout of a packed flags word: its elements take consecutive bits in the order given, after
 * the bits of the parent structure. Changing the order changes the meaning of words already
 * written.
 */
public final class FlagsStructure {
  private final Map<StructureElement<?>, Integer> myOffsets = new HashMap<>();
  private final int mySize;

  public FlagsStructure(StructureElement<?> @NotNull ... elements) {
    this(null, elements);
  }

  public FlagsStructure(FlagsStructure parent, StructureElement<?> @NotNull ... elements) {
    int offset = 0;
    if (parent != null) {
      myOffsets.putAll(parent.myOffsets);
      offset = parent.mySize;
    }
    for (StructureElement<?> element : elements) {
      myOffsets.put(element, offset);
      offset += element.getSize();
    }
    if (offset > Integer.SIZE) throw new IllegalArgumentException("Flags take " + offset + " bits, more than an int holds");
    mySize = offset;
  }

  public int getSize() {
    return mySize;
  }

  private int offsetOf(@NotNull StructureElement<?> element) {
    Integer offset = myOffsets.get(element);
    if (offset == null) throw new IllegalArgumentException("Element is not part of this structure");
    return offset;
  }

  /** Returns the flags with the element's bits set to the value, other bits unchanged. */
  public <T> int write(int flags, @NotNull StructureElement<T> element, T value) {
    int offset = offsetOf(element);
    int mask = ((1 << element.getSize()) - 1) << offset;
    return (flags & ~mask) | ((element.toBits(value) << offset) & mask);
  }

  public <T> T read(int flags, @NotNull StructureElement<T> element) {
    int offset = offsetOf(element);
    return element.fromBits((flags >>> offset) & ((1 << element.getSize()) - 1));
  }
}
