// Stand-in for the Go plug-in's GoFunctionDeclaration: a function declaration.
package com.goide.psi;

public interface GoFunctionDeclaration extends GoFunctionOrMethodDeclaration {
}
