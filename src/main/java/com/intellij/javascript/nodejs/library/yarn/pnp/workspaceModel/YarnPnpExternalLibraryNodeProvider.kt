/*
 * Project view provider that turns each YarnPnpWorkspaceLibraryEntity into a node under external
 * libraries. createNode resolves the entity's PnP file URL to a VirtualFile and asks
 * YarnPnpManager for the matching YarnPnpFile. It then gets a YarnPnpSyntheticLibrary for the
 * entity's workspace location and wraps it in a SyntheticLibraryElementNode. Any lookup that fails
 * is logged as a warning and yields null, so no node appears for that entity.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ExternalLibrariesWorkspaceModelNodesProvider
import com.intellij.ide.projectView.impl.nodes.SyntheticLibraryElementNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpFile
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpSyntheticLibrary
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.virtualFile

class YarnPnpExternalLibraryNodeProvider : ExternalLibrariesWorkspaceModelNodesProvider<YarnPnpWorkspaceLibraryEntity> {
  override val workspaceClass: Class<YarnPnpWorkspaceLibraryEntity> = YarnPnpWorkspaceLibraryEntity::class.java
  override fun createNode(entity: YarnPnpWorkspaceLibraryEntity, project: Project, settings: ViewSettings?): AbstractTreeNode<*>? {
    // Returning null here keeps these entities out of the project view whenever the workspace
    // model path is off.
    if (!YarnPnpManager.shouldUseWorkspaceModel()) {
      return null
    }

    val pnpJsFile = entity.pnpJsFileUrl.virtualFile
    if (pnpJsFile == null) {
      LOG.warn("Cannot find virtual file by ${entity.pnpJsFileUrl}")
      return null
    }
    val yarnPnpFile = YarnPnpManager.getInstance(project).findPnpFile(pnpJsFile)
    if (yarnPnpFile == null) {
      LOG.warn("Cannot find YarnPnpFile by $pnpJsFile")
      return null
    }

    val library = getOrCreateSyntheticLibrary(yarnPnpFile, pnpJsFile, entity) ?: return null
    return SyntheticLibraryElementNode(project, library, library, settings)
  }

  /**
   * Prefers the library that the PnP file already holds for this workspace location. Only when
   * there is none does it build one from the loaded workspace list, which fails if the list is not
   * loaded yet or has no workspace at that location.
   */
  private fun getOrCreateSyntheticLibrary(
    yarnPnpFile: YarnPnpFile,
    pnpJsFile: VirtualFile,
    entity: YarnPnpWorkspaceLibraryEntity
  ): YarnPnpSyntheticLibrary? {
    val library = yarnPnpFile.findSyntheticLibrary(entity.workspaceLocation)
    if (library != null) {
      return library
    }
    val workspaceList = yarnPnpFile.workspaceList
    if (workspaceList == null) {
      LOG.warn("Yarn PnP workspaces are not loaded for $pnpJsFile")
      return null
    }
    val workspace = workspaceList.findWorkspaceByLocation(entity.workspaceLocation)
    if (workspace == null) {
      LOG.warn("Cannot find Yarn PnP workspace by ${entity.workspaceLocation}")
      return null
    }
    // The fallback library is built from the found workspace and its library name, with an empty
    // list and an empty set for the other two arguments.
    return YarnPnpSyntheticLibrary(workspace, workspace.libraryName, listOf(), emptySet())
  }

  companion object {
    private val LOG: Logger = logger<YarnPnpExternalLibraryNodeProvider>()
  }
}
