// Stand-in for the Kotlin plug-in's KtFile: a Kotlin source file as PSI, with its top-level declarations.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.jetbrains.kotlin.name.FqName;

import java.util.List;

public interface KtFile extends PsiFile {
  @NotNull List<KtDeclaration> getDeclarations();

  boolean isCompiled();

  @Nullable KtPackageDirective getPackageDirective();

  @NotNull FqName getPackageFqName();

  @Nullable KtImportList getImportList();
}
