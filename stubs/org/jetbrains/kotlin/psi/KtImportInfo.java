// Stand-in for the Kotlin plug-in's KtImportInfo: what an import directive imports.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.kotlin.name.FqName;

public interface KtImportInfo {
  @Nullable FqName getImportedFqName();
}
