/*
 * Packs a Boolean into one bit of a flags word: true becomes 1, and both false and null become 0.
 */
package com.intellij.lang.javascript.index.flags;

/**
 * A one-bit flag.
 */
public final class BooleanStructureElement extends StructureElement<Boolean> {
  public BooleanStructureElement() {
    super(1);
  }

  @Override
  protected int toBits(Boolean value) {
    return value != null && value ? 1 : 0;
  }

  @Override
  protected Boolean fromBits(int bits) {
    // Any nonzero bits read back as true.
    return bits != 0;
  }
}
