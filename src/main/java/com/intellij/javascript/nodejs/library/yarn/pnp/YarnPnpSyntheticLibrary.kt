package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.openapi.vfs.VirtualFile

/**
 * The library of one Yarn PnP workspace: the roots of the dependencies it indexes, less the excluded folders
 * inside them.
 */
class YarnPnpSyntheticLibrary(val workspace: YarnPnpWorkspace,
                              val libraryName: String,
                              val sourceRoots: List<VirtualFile>,
                              val excludedRoots: Set<VirtualFile>) {
  val pnpFile: YarnPnpFile
    get() = workspace.pnpFile

  override fun toString(): String = "$libraryName: ${sourceRoots.size} roots"
}
