// Stand-in for the Go plug-in's GoVarDeclaration: a var declaration, single or grouped.
package com.goide.psi;

public interface GoVarDeclaration extends GoVarOrConstDeclaration {
}
