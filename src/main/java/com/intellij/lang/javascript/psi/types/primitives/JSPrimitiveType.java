package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * A primitive type of the language: string, number, boolean, null, undefined, symbol, bigint and the like.
 */
public interface JSPrimitiveType extends JSType {
  /**
   * The keyword the type is written with.
   */
  @NotNull String getPrimitiveTypeText();
}
