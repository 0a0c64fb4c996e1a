// Stand-in for the Go plug-in's GoFunctionOrMethodDeclaration: a function or method declaration.
package com.goide.psi;

import org.jetbrains.annotations.Nullable;

public interface GoFunctionOrMethodDeclaration extends GoTopLevelDeclaration, GoNamedElement, GoSignatureOwner {
  @Nullable GoBlock getBlock();
}
