// Stand-in for the Go plug-in's GoConstDeclaration: a const declaration.
package com.goide.psi;

public interface GoConstDeclaration extends GoVarOrConstDeclaration {
}
