// Stand-in for the Go plug-in's GoFunctionOrMethodDeclaration: a function or method declaration.
package com.goide.psi;

public interface GoFunctionOrMethodDeclaration extends GoTopLevelDeclaration, GoNamedElement, GoSignatureOwner {
}
