/*
 * Maps a package.json file to its PackageJsonData via the getOrCreate factory.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.openapi.vfs.VirtualFile

object NodeModuleDataMapper : (VirtualFile) -> PackageJsonData {
  override fun invoke(it: VirtualFile) = PackageJsonData.getOrCreate(it)
}
