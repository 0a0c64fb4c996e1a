package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * The type of a rest parameter, {@code ...args: T}: the remaining arguments taken as T.
 */
public interface JSRestType extends JSType {
  /**
   * The declared type T of the rest parameter.
   */
  @NotNull JSType getInnerType();
}
