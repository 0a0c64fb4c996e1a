package com.intellij.lang.javascript.psi;

/**
 * PSI of a destructuring object node.
 */
public interface JSDestructuringObject extends JSDestructuringContainer {
}
