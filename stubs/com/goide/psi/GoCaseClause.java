// Stand-in for the Go plug-in's GoCaseClause: a case clause of a switch or select.
package com.goide.psi;

public interface GoCaseClause extends GoCompositeElement {
}
