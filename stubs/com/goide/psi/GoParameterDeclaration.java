// Stand-in for the Go plug-in's GoParameterDeclaration: one parameter declaration with its type.
package com.goide.psi;

import org.jetbrains.annotations.Nullable;

public interface GoParameterDeclaration extends GoCompositeElement {
  @Nullable GoType getType();
}
