package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A parameter as a function item lists it: a parameter in the code, or a parameter of a function type.
 */
public interface JSParameterItem {
  JSParameterItem[] EMPTY_ARRAY = new JSParameterItem[0];

  @Nullable String getName();

  /**
   * The declared type of the parameter itself (for a rest parameter, the type of the rest array); null where none is known.
   */
  @Nullable JSType getSimpleType();

  /**
   * The type the parameter has inside the function, with what its declaration implies (an optional parameter may be
   * undefined); null where none is known.
   */
  @Nullable JSType getInferredType();

  boolean isOptional();

  boolean isRest();


  /** The type of the parameter as the function's signature shows it; null where none is known. */
  @Nullable JSType getJSType();
}
