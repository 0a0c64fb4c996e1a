package com.intellij.lang.javascript.psi;

/**
 * PSI of a parameter list node.
 */
public interface JSParameterList extends JSElement {
}
