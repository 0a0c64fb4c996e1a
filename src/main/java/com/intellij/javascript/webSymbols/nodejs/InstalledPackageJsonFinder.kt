/*
 * Resolves a package name to its installed package.json by asking YarnPnpManager for the package
 * directory relative to the scope's package.json; a null directory gives null.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.vfs.VirtualFile

internal class InstalledPackageJsonFinder(
  private val yarnPnpManager: YarnPnpManager,
  private val scope: PackageJsonWebSymbolsScopeImpl,
) : (String) -> VirtualFile? {
  override fun invoke(it: String): VirtualFile? =
    yarnPnpManager.findInstalledPackageDir(scope.packageJson, it)?.let(PackageJsonUtil::findChildPackageJsonFile)
}
