// Stand-in for the Go plug-in's GoImportDeclaration: an import declaration, single or grouped.
package com.goide.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface GoImportDeclaration extends GoCompositeElement {
  @NotNull List<GoImportSpec> getImportSpecList();
}
