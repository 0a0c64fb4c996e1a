/*
 * Maps a package.json file to its PackageJsonData, obtained or created through
 * PackageJsonData.getOrCreate.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.openapi.vfs.VirtualFile

internal object PackageInfoDataMapper : (VirtualFile) -> PackageJsonData {
  override fun invoke(it: VirtualFile) = PackageJsonData.getOrCreate(it)
}
