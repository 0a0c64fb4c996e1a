// Stand-in for the Go plug-in's GoTopLevelDeclaration: a declaration directly in a Go file.
package com.goide.psi;

public interface GoTopLevelDeclaration extends GoCompositeElement {
}
