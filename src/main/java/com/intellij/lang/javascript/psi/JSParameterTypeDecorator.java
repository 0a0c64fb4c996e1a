package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A parameter of a function type: its name if known, its type, and whether it is optional or a rest parameter.
 */
public interface JSParameterTypeDecorator extends JSParameterItem {
  @Nullable String getName();

  @Nullable JSType getSimpleType();

  boolean isOptional();

  boolean isRest();

  /**
   * Hash of the parameter's content, used where whole parameter lists are hashed.
   */
  int getDecoratorHashCode();
}
