package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.icons.AllIcons
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.roots.SyntheticLibrary
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

/**
 * The library of one Yarn PnP workspace: the roots of the dependencies it indexes, less the excluded folders
 * inside them. It is shown under External Libraries by the workspace's library name.
 */
class YarnPnpSyntheticLibrary(val workspace: YarnPnpWorkspace,
                              val libraryName: String,
                              private val roots: List<VirtualFile>,
                              private val excludedRoots: Set<VirtualFile>) : SyntheticLibrary(), ItemPresentation {
  val pnpFile: YarnPnpFile
    get() = workspace.pnpFile

  override fun getSourceRoots(): Collection<VirtualFile> = roots

  override fun getExcludedRoots(): Set<VirtualFile> = excludedRoots

  override fun getPresentableText(): String = libraryName

  override fun getIcon(unused: Boolean): Icon = AllIcons.Nodes.PpLib

  override fun toString(): String = "$libraryName: ${roots.size} roots"

  // Equal when built for the same workspace of the same pnp file with the same name, roots and excluded roots, whichever load made it.
  override fun equals(other: Any?): Boolean =
    other is YarnPnpSyntheticLibrary &&
    other.pnpFile == pnpFile &&
    other.workspace.location == workspace.location &&
    other.libraryName == libraryName &&
    other.roots == roots &&
    other.excludedRoots == excludedRoots

  override fun hashCode(): Int = listOf(pnpFile, workspace.location, libraryName, roots, excludedRoots).hashCode()
}
