// Stand-in for the Kotlin plug-in's KtImportList: the import directives of a Kotlin file.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface KtImportList extends KtElement {
  @NotNull List<KtImportDirective> getImports();
}
