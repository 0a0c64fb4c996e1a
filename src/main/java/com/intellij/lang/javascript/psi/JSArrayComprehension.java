/*
 * Expression type for array comprehensions, adding nothing to JSExpression.
 */
package com.intellij.lang.javascript.psi;

public interface JSArrayComprehension extends JSExpression {
}
