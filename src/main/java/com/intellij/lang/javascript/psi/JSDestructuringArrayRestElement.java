package com.intellij.lang.javascript.psi;

/**
 * PSI of a destructuring array rest element node.
 */
public interface JSDestructuringArrayRestElement extends JSElement {
}
