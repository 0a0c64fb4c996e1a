package com.intellij.lang.javascript.psi;

/**
 * PSI of a destructuring container node.
 */
public interface JSDestructuringContainer extends JSElement {
}
