/*
 * Predicate that returns true for a virtual file that is no longer valid.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.vfs.VirtualFile

internal object PackageJsonWebSymbolsRegistryManagerImmediateRefreshRestartAnalysisClosure : (VirtualFile) -> Boolean {
  override fun invoke(it: VirtualFile): Boolean = !it.isValid
}
