package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference to a type parameter (`T` of `function f<T extends C>()`), replaced by its argument when the generic is applied.
 */
public interface JSGenericParameterType extends JSType {
  /**
   * Where the parameter stands in an inference: as declared, or marked as being replaced by an argument inferred for it.
   */
  enum JSGenericState {
    DEFAULT, APPLYING
  }

  @NotNull JSTypeGenericId getGenericId();

  @NotNull JSGenericState getGenericState();

  /**
   * Whether the parameter is marked as being replaced by an argument inferred for it.
   */
  default boolean isApplying() {
    return getGenericState() == JSGenericState.APPLYING;
  }

  /**
   * The constraint (`extends C`) of the parameter; null where none is written.
   */
  @Nullable JSType getConstraintType();
}
