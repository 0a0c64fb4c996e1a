// Stand-in for the Go plug-in's GoPackageClause: the package clause of a Go file.
package com.goide.psi;

public interface GoPackageClause extends GoNamedElement {
}
