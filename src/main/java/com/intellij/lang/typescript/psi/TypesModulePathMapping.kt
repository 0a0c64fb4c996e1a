package com.intellij.lang.typescript.psi

import com.intellij.openapi.vfs.VirtualFile

object TypesModulePathMapping {
  /**
   * The folder of the module (a package name, with its scope where it has one) in the node_modules folder; null where it
   * is not installed there.
   */
  fun findInNodeModules(nodeModules: VirtualFile, moduleName: String): VirtualFile? =
    nodeModules.findFileByRelativePath(moduleName)?.takeIf { it.isDirectory }
}
