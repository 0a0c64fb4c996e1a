/*
 * Install-completion callback that ignores both the file and the error and only removes the
 * package from the registry's in-progress installs, so a later install of it is not blocked.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.openapi.vfs.VirtualFile

internal class TypeScriptExternalDefinitionsRegistryInstallPackageClosure2x1(private val registry: TypeScriptExternalDefinitionsRegistry, private val typingsPackage: TypeScriptPackageName) : (VirtualFile?, Throwable?) -> Unit {
  override fun invoke(file: VirtualFile?, throwable: Throwable?) {
    registry.installingPackages.remove(typingsPackage)
  }
}
