// Stand-in for the Go plug-in's GoImportList: the import declarations of a Go file.
package com.goide.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface GoImportList extends GoCompositeElement {
  @NotNull List<GoImportDeclaration> getImportDeclarationList();
}
