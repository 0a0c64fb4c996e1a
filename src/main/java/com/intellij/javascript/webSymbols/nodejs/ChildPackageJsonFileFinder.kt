/*
 * Looks up a directory's child package.json through PackageJsonUtil; the result is nullable.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.vfs.VirtualFile

object ChildPackageJsonFileFinder : (VirtualFile) -> VirtualFile? {
  override fun invoke(it: VirtualFile) = PackageJsonUtil.findChildPackageJsonFile(it)
}
