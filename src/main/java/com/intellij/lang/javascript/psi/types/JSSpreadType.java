package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * The type of a spread element ({@code ...xs} in an array literal or an argument list): the elements of an iterable.
 */
public interface JSSpreadType extends JSType {
  /**
   * The type of one spread element.
   */
  @NotNull JSType getComponentType();
}
