/*
 * Workspace file index contributor that marks Yarn PnP artifacts as excluded roots. For each
 * YarnPnpFileEntity, it takes the entity's directory URL and builds URLs for .pnp.js, .pnp.cjs,
 * .yarn and .pnp inside that directory. It registers each of these as an excluded root owned by
 * that entity. It also implements SkipAddingToWatchedRoots.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.openapi.roots.SkipAddingToWatchedRoots
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndexContributor
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetRegistrar

internal class YarnPnpExcludeContributor : WorkspaceFileIndexContributor<YarnPnpFileEntity>, SkipAddingToWatchedRoots {
  override val entityClass: Class<YarnPnpFileEntity> = YarnPnpFileEntity::class.java

  override fun registerFileSets(entity: YarnPnpFileEntity, registrar: WorkspaceFileSetRegistrar, storage: EntityStorage) {
    // When the workspace model path is disabled, nothing is registered, so none of these files or
    // folders are excluded for the entity.
    if (!YarnPnpManager.shouldUseWorkspaceModel()) {
      return
    }
    for (url in collectExcludeFiles(entity.pnpJsFileDirUrl)) {
      registrar.registerExcludedRoot(url, entity)
    }
  }

  private fun collectExcludeFiles(pnpJsFileDirUrl: VirtualFileUrl): List<VirtualFileUrl> {
    return listOf(
      pnpJsFileDirUrl.append(".pnp.js"),
      pnpJsFileDirUrl.append(".pnp.cjs"),
      pnpJsFileDirUrl.append(".yarn"),
      pnpJsFileDirUrl.append(".pnp")
    )
  }
}
