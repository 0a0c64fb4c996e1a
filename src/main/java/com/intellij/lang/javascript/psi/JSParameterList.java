package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a parameter list node.
 */
public interface JSParameterList extends JSElement {
  /** The parameters in order. */
  JSParameterListElement @NotNull [] getParameters();
}
