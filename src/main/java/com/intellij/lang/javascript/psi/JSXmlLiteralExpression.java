/*
 * Declares a literal expression type that adds no members to JSLiteralExpression.
 */
package com.intellij.lang.javascript.psi;

public interface JSXmlLiteralExpression extends JSLiteralExpression {
}
