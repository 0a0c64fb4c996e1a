// Stand-in for the Go plug-in's GoFunctionLit: a function literal.
package com.goide.psi;

public interface GoFunctionLit extends GoExpression {
}
