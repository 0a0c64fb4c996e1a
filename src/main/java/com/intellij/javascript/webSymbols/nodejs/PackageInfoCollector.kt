/*
 * Gathers, for each candidate package.json, its dependencies into the caller's set and the scope's
 * module package.json files for enabled packages into the caller's list.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.openapi.vfs.VirtualFile

internal class PackageInfoCollector(
  private val directDependencies: MutableSet<String>,
  private val result: MutableList<VirtualFile>,
  private val scope: PackageJsonWebSymbolsScopeImpl,
  private val enabledPackages: Set<String>,
) : (VirtualFile) -> Boolean {

  override fun invoke(candidate: VirtualFile): Boolean {
    directDependencies.addAll(PackageJsonData.getOrCreate(candidate).allDependencies)
    result.addAll(scope.getAllModulesPackageJsons(candidate, enabledPackages))
    // Returning true keeps any traversal driven by this predicate going.
    return true
  }

}
