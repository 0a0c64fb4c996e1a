// Stand-in for the Go plug-in's GoConstraintElem: an element of a type constraint.
package com.goide.psi;

public interface GoConstraintElem extends GoCompositeElement {
}
