/*
 * Finishes a refresh by pruning invalid files from the manager's containers, applying the
 * collected updates in one write action, and restarting code analysis.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.application.WriteAction

internal class PackageJsonWebSymbolsRegistryManagerNonBlockingRefreshClosure3x3(
  private val manager: PackageJsonWebSymbolsRegistryManager,
) : (List<PackageJsonWebSymbolsScopeImpl.UpdatesList>) -> Unit {

  override fun invoke(updatesList: List<PackageJsonWebSymbolsScopeImpl.UpdatesList>) {
    // removeIf is true when any invalid key was dropped, which alone still triggers a restart.
    val restartAnalysis = manager.packageJsonContainers.keys
      .removeIf { !it.isValid }
    val hasChanges = updatesList.any { it.isNotEmpty() }
    if (hasChanges) {
      // All lists run here, including empty ones.
      WriteAction.run<Throwable> {
        updatesList.forEach { it.runUpdates() }
      }
      manager.restartCodeAnalysis()
    }
    else if (restartAnalysis) {
      manager.restartCodeAnalysis()
    }
  }

}
