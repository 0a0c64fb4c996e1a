package com.intellij.lang.javascript.index.flags;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An enum value or null, stored as the ordinal plus one (zero is null), in as few bits as the
 * enum's size needs.
 */
public final class NullableEnumStructureElement<E extends Enum<E>> extends StructureElement<E> {
  private final E[] myValues;

  public NullableEnumStructureElement(@NotNull Class<E> enumClass) {
    super(32 - Integer.numberOfLeadingZeros(enumClass.getEnumConstants().length));
    myValues = enumClass.getEnumConstants();
  }

  @Override
  protected int toBits(@Nullable E value) {
    return value == null ? 0 : value.ordinal() + 1;
  }

  @Override
  protected @Nullable E fromBits(int bits) {
    return bits == 0 ? null : myValues[bits - 1];
  }
}
