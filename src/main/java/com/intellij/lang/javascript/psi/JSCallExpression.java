package com.intellij.lang.javascript.psi;

/**
 * PSI of a call expression node.
 */
public interface JSCallExpression extends JSExpression {
}
