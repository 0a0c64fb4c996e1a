package com.intellij.lang.javascript.psi;

/**
 * PSI of a assignment expression node.
 */
public interface JSAssignmentExpression extends JSBinaryExpression {
}
