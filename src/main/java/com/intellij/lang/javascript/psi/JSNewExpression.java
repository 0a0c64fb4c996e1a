package com.intellij.lang.javascript.psi;

/**
 * PSI of a new expression node.
 */
public interface JSNewExpression extends JSCallExpression {
}
