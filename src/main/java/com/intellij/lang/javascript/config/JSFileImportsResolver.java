/*
 * Resolution strategy used by import graphs: JSFileImportsBase.resolveFile delegates path
 * resolution here, and JSFileImportsImpl enumerates its root files through processAllFilesInScope.
 */
package com.intellij.lang.javascript.config;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSFileImportsResolver {

  // resolves an imported module path relative to the containing file
  @Nullable
  VirtualFile resolveFileModule(@NotNull String normalizedModulePath,
                                @NotNull VirtualFile containingFile);

  String @NotNull [] getExtensionsWithDot();

  /**
   * Passes each file in the scope to the processor; JSFileImportsImpl uses a collecting processor
   * to build its root set.
   */
  void processAllFilesInScope(@NotNull GlobalSearchScope scope, @NotNull Processor<? super VirtualFile> processor);
}
