/*
 * Checks whether a typings package directory already holds a package.json; only then does it have
 * the registry collect the package's module dependencies and return true.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.vfs.VirtualFile

internal class TypeScriptExternalDefinitionsRegistryEnsureExternalDefinitionsInstalledClosure4(private val dir: VirtualFile, private val registry: TypeScriptExternalDefinitionsRegistry, private val typingsPackage: TypeScriptPackageName) : () -> Boolean {

  override fun invoke(): Boolean {
    if (PackageJsonUtil.findChildPackageJsonFile(dir) == null) {
      return false
    }
    TypeScriptExternalDefinitionsRegistry.LOG.debug { "Existing module was found: $typingsPackage" }
    // This runs only after the package.json lookup succeeds, so a missing package leaves its
    // cached dependencies untouched.
    registry.collectModuleDependencies(typingsPackage)
    return true
  }
}
