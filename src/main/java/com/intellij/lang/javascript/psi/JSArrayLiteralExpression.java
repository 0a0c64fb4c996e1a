package com.intellij.lang.javascript.psi;

/**
 * PSI of a array literal expression node.
 */
public interface JSArrayLiteralExpression extends JSExpression {
}
