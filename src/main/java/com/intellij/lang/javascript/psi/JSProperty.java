package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A property of an object literal.
 */
public interface JSProperty extends JSElement {
  /** The value after the colon; null where there is none (a shorthand or a method). */
  @Nullable JSExpression getValue();

  /** Whether this is a property getter ({@code get x() {}}). */
  boolean isGetProperty();

  /** The function that gives the property its value: a method, an accessor, or a function expression as the value; else null. */
  @Nullable JSFunction tryGetFunctionInitializer();
}
