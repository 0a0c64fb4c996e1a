// Stand-in for the Go plug-in's GoExpression: a Go expression.
package com.goide.psi;

public interface GoExpression extends GoCompositeElement {
}
