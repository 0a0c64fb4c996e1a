package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * PSI of a parameter node.
 */
public interface JSParameter extends JSVariable, JSParameterListElement {
  /** The function whose parameter list holds this parameter. */
  @Nullable JSFunction getDeclaringFunction();
}
