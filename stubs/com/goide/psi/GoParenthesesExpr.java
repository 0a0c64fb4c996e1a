// Stand-in for the Go plug-in's GoParenthesesExpr: an expression in parentheses.
package com.goide.psi;

public interface GoParenthesesExpr extends GoExpression {
}
