package com.intellij.ml.llm.javascript.chat.context

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.openapi.vfs.VirtualFile

/**
 * Reads a package.json file into its cached data.
 */
object JSTechnologiesChatContextProviderEnumerateAllPackagesClosure : (VirtualFile) -> PackageJsonData {
  override fun invoke(it: VirtualFile): PackageJsonData = PackageJsonData.getOrCreate(it)
}
