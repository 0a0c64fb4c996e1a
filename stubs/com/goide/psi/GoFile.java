// Stand-in for the Go plug-in's GoFile: a Go source file.
package com.goide.psi;

import com.intellij.psi.PsiFile;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoFile extends PsiFile {
  @NotNull List<GoFunctionDeclaration> getFunctions();

  @NotNull List<GoMethodDeclaration> getMethods();

  @NotNull List<GoTypeSpec> getTypes();

  @Nullable GoImportList getImportList();

  @Nullable GoPackageClause getPackage();

  /** The name in the package clause, or null without one. */
  @Nullable String getPackageName();

  @NotNull List<GoVarDefinition> getVars();

  @NotNull List<GoConstDefinition> getConstants();
}
