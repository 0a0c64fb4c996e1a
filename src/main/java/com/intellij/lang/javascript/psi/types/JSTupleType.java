package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tuple type, {@code [A, B, ...C[]]}.
 */
public interface JSTupleType extends JSType {
  @NotNull
  List<JSType> getTypes();

  /**
   * The type at the index; past the fixed elements, the rest element's type, or null where the tuple has none.
   */
  @Nullable
  JSType getTypeByIndex(int index);

  /**
   * The greatest number of elements, or Integer.MAX_VALUE where a rest element makes it unbounded.
   */
  int getMaxLength();

  /**
   * The array of the union of the element types.
   *
   * @param readonly whether the array is {@code readonly}
   */
  @NotNull
  JSArrayType toArrayType(boolean readonly);
}
