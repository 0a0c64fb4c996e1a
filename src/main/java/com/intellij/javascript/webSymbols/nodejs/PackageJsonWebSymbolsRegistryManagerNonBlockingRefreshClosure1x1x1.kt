/*
 * Maps a file to a new scope for the manager's project, pairing it with a pointer provider built
 * from the same project and file.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.vfs.VirtualFile

internal class PackageJsonWebSymbolsRegistryManagerNonBlockingRefreshClosure1x1x1(
  private val manager: PackageJsonWebSymbolsRegistryManager,
) : (VirtualFile) -> PackageJsonWebSymbolsScopeImpl {

  override fun invoke(it: VirtualFile): PackageJsonWebSymbolsScopeImpl {
    return PackageJsonWebSymbolsScopeImpl(
      manager.project,
      it,
      PackageJsonWebSymbolsRegistryManager.PackageJsonPointerProvider(manager.project, it),
    )
  }

}
