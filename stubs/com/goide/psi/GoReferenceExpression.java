// Stand-in for the Go plug-in's GoReferenceExpression: a name used in an expression.
package com.goide.psi;

public interface GoReferenceExpression extends GoExpression, GoResolvable {
}
