/*
 * Throw as an expression, typed as a prefix expression, adding no members.
 */
package com.intellij.lang.javascript.psi;

public interface JSThrowExpression extends JSPrefixExpression {
}
