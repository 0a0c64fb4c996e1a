/*
 * Removes the given files' registered contributions from the scope and clears each removed
 * contributions object; files that are not registered are skipped.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.vfs.VirtualFile

internal class ReconcileRemover(
  private val toRemove: Set<VirtualFile>,
  private val scope: PackageJsonWebSymbolsScopeImpl,
) : () -> Unit {
  override fun invoke() {
    toRemove.forEach { file ->
      scope.registeredContributions.remove(file)?.clear()
    }
  }
}
