package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Something that can be called like a function and lists its parameters: a function, a method, a function signature.
 */
public interface JSFunctionItem extends JSNamedElement {
  JSParameterItem @NotNull [] getParameters();

  /**
   * The declared or inferred return type; null where none is known.
   */
  @Nullable JSType getReturnType();

  /**
   * Whether this is a property getter ({@code get x()}).
   */
  boolean isGetProperty();

  /**
   * Whether this is a property setter ({@code set x(value)}).
   */
  boolean isSetProperty();

  /**
   * Whether this is an arrow function whose body is an expression ({@code x => x + 1}).
   */
  boolean isShorthandArrowFunction();

  /**
   * The name qualified by the enclosing namespaces or classes; null for an anonymous function.
   */
  @Nullable String getQualifiedName();
}
