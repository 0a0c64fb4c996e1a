/*
 * Creates import executors for a place, and by default offers them for every candidate. An
 * implementation can limit this through isAvailable.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JSImportExecutorFactory {

  @NotNull
  JSAddImportExecutor createExecutor(@NotNull PsiElement place);

  default boolean isAvailable(@NotNull JSImportCandidate candidate, @NotNull PsiElement place) {
    return true;
  }
}
