/*
 * Declares no members and inherits every member from JSBinaryExpression, but it can be told apart
 * by type.
 */
package com.intellij.lang.javascript.psi;

public interface JSPipeExpression extends JSBinaryExpression {
}
