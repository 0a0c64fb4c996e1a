/*
 * Maps an entry pairing a package.json file with its contributions to the file key alone, dropping
 * the contributions value.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.vfs.VirtualFile
import kotlin.collections.Map.Entry

internal object EntryToKeyMapper :
  (Entry<VirtualFile, PackageJsonWebSymbolsScopeImpl.PackageJsonContributions>) -> VirtualFile {
  override fun invoke(it: Entry<VirtualFile, PackageJsonWebSymbolsScopeImpl.PackageJsonContributions>): VirtualFile =
    it.key
}
