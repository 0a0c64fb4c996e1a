package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a object literal expression node.
 */
public interface JSObjectLiteralExpression extends JSExpression {
  /** The property of the given name, if the literal has one. */
  @Nullable JSProperty findProperty(@NotNull String name);

  JSProperty @NotNull [] getProperties();
}
