package com.intellij.lang.javascript.psi;

/**
 * PSI of a parameter node.
 */
public interface JSParameter extends JSVariable {
}
