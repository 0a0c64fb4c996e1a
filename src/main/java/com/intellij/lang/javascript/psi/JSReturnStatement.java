package com.intellij.lang.javascript.psi;

/**
 * PSI of a return statement node.
 */
public interface JSReturnStatement extends JSStatement {
}
