package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

public interface JSArgumentList extends JSElement {
  /** The argument expressions, in order. */
  JSExpression @NotNull [] getArguments();
}
