/*
 * Accepts package.json contribution entries whose contributions report no web types, and rejects
 * the entries that have them.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.vfs.VirtualFile
import kotlin.collections.Map.Entry

internal object WithoutWebTypesEntryFilter :
  (Entry<VirtualFile, PackageJsonWebSymbolsScopeImpl.PackageJsonContributions>) -> Boolean {
  override fun invoke(it: Entry<VirtualFile, PackageJsonWebSymbolsScopeImpl.PackageJsonContributions>): Boolean =
    !it.value.hasWebTypes()
}
