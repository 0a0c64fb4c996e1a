// Stand-in for the Go plug-in's GoVarOrConstDeclaration: a var or const declaration, single or grouped.
package com.goide.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface GoVarOrConstDeclaration extends GoTopLevelDeclaration {
  @NotNull List<? extends GoVarOrConstSpec> getSpecList();
}
