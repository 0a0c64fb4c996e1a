package com.intellij.lang.javascript.psi;

/**
 * PSI of a spread expression node.
 */
public interface JSSpreadExpression extends JSExpression {
}
