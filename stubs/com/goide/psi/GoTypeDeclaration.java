// Stand-in for the Go plug-in's GoTypeDeclaration: a type declaration, single or grouped.
package com.goide.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface GoTypeDeclaration extends GoTopLevelDeclaration {
  @NotNull List<GoTypeSpec> getTypeSpecList();
}
