package com.intellij.lang.javascript.psi;

/**
 * PSI of a local variable node.
 */
public interface JSLocalVariable extends JSVariable {
}
