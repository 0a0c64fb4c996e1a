// Stand-in for the Go plug-in's GoSignature: the parameters and results of a function.
package com.goide.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoSignature extends GoCompositeElement {
  @NotNull GoParameters getParameters();

  @Nullable GoType getResultType();
}
