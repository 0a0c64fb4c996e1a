package com.intellij.lang.javascript.psi;

/**
 * PSI of a literal expression node.
 */
public interface JSLiteralExpression extends JSExpression {
}
