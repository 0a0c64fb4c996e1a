// Stand-in for the C/C++ plug-in's OCSymbolWithQualifiedName: a symbol with its qualified name and signature.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCSymbolWithQualifiedName extends OCSymbol {
  @Nullable String getSignature(@NotNull Project project);

  /** Whether this occurrence defines the symbol (a body, not a forward declaration). */
  boolean isDefinition();

  /** The symbol of the defining occurrence, or null where none is found. */
  @Nullable OCSymbol getDefinitionSymbol(@NotNull Project project);

  /** The symbol that owns this one (a method's class), or null for a free symbol. */
  @Nullable OCSymbol getResolvedOwner(@NotNull com.jetbrains.cidr.lang.symbols.OCResolveContext context);
}
