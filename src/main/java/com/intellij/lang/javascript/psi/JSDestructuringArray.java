package com.intellij.lang.javascript.psi;

/**
 * PSI of a destructuring array node.
 */
public interface JSDestructuringArray extends JSDestructuringContainer {
}
