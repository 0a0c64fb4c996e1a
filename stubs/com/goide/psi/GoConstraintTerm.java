// Stand-in for the Go plug-in's GoConstraintTerm: a term of a type constraint.
package com.goide.psi;

public interface GoConstraintTerm extends GoCompositeElement {
}
