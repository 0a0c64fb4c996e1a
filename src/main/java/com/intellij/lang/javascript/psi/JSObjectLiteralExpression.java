package com.intellij.lang.javascript.psi;

/**
 * PSI of a object literal expression node.
 */
public interface JSObjectLiteralExpression extends JSExpression {
}
