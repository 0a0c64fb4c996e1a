/*
 * Predicate that accepts only files whose path has no node_modules directory, passing null as the
 * check's second argument.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.openapi.vfs.VirtualFile

internal object PackageJsonWebSymbolsRegistryManagerProjectPackageJsonFilesClosure : (VirtualFile) -> Boolean {
  override fun invoke(it: VirtualFile): Boolean =
    !NodeModuleUtil.hasNodeModulesDirInPath(it, null)
}
