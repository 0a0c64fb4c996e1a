/*
 * Declares an expression type that adds no members to JSExpression.
 */
package com.intellij.lang.javascript.psi;

public interface JSYieldExpression extends JSExpression {
}
