package com.intellij.lang.javascript.psi;

/**
 * PSI of a function expression node.
 */
public interface JSFunctionExpression extends JSExpression, JSFunction {
}
