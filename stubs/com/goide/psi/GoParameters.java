// Stand-in for the Go plug-in's GoParameters: the parameter list of a signature.
package com.goide.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoParameters extends GoCompositeElement {
  @NotNull List<GoParameterDeclaration> getParameterDeclarationList();
}
