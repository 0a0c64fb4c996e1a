// Stand-in for the Go plug-in's GoTypeArguments: the type arguments of a generic type.
package com.goide.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoTypeArguments extends GoCompositeElement {
  @NotNull List<GoType> getTypes();
}
