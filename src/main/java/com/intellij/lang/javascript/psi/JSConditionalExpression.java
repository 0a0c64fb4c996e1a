/*
 * Conditional expression type, adding no members to JSExpression.
 */
package com.intellij.lang.javascript.psi;

public interface JSConditionalExpression extends JSExpression {
}
