/*
 * Storage update step for a single Yarn PnP file, run against a MutableEntityStorage. It resolves
 * the PnP file to a VirtualFileUrl, finds the workspace library entities indexed under that URL
 * and removes them, and only then applies the separately built newEntitiesStorage as a diff.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpFile
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager

internal class YarnPnpEntityHelperDoUpdateLibraryEntitiesClosure1x1(
  private val yarnPnpFile: YarnPnpFile,
  private val virtualFileUrlManager: VirtualFileUrlManager,
  private val newEntitiesStorage: MutableEntityStorage
) : (MutableEntityStorage) -> Unit {
  // Drops the entities already registered for this PnP file, then merges in the new ones
  override fun invoke(storage: MutableEntityStorage) {
    val pnpJsFileUrl = yarnPnpFile.pnpFile.toVirtualFileUrl(virtualFileUrlManager)
    val yarnPnpFilesToRemove: List<YarnPnpWorkspaceLibraryEntity> = storage.virtualFileUrlIndex
      .findEntitiesByUrl(pnpJsFileUrl)
      .map(YarnPnpEntityHelperDoUpdateLibraryEntitiesEntitiesClosure1x1x1).filterIsInstance<YarnPnpWorkspaceLibraryEntity>()
      .filter(YarnPnpEntityHelperDoUpdateLibraryEntitiesEntitiesClosure1x1x2(pnpJsFileUrl))
      .toList()
    for (pnpFileEntityToRemove in yarnPnpFilesToRemove) {
      storage.removeEntity(pnpFileEntityToRemove)
    }
    // Applied after the removals, so the new library entities replace the old ones instead of
    // sitting next to them.
    storage.addDiff(newEntitiesStorage)
  }
}
