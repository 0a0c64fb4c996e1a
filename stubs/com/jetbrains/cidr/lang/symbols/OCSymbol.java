// Stand-in for the C/C++ plug-in's OCSymbol: a declared C/C++ name as the symbol tables keep it.
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCSymbol {
  @NotNull String getName();

  @NotNull OCSymbolKind getKind();

  /** The element that defines the symbol, or null where no definition is found. */
  @Nullable PsiElement locateDefinition(@NotNull Project project);
}
