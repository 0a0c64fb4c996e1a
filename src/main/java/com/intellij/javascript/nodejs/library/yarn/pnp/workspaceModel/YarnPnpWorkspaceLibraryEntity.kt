package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/**
 * The library of one Yarn PnP workspace in the project model: the PnP file it comes from, the workspace's location,
 * and the library's roots and excluded folders.
 */
interface YarnPnpWorkspaceLibraryEntity : WorkspaceEntity {
  val pnpJsFileUrl: VirtualFileUrl
  val workspaceLocation: String
  val sourceRoots: List<VirtualFileUrl>
  val excludedRoots: List<VirtualFileUrl>

  /**
   * Shared source marking every library entity of Yarn PnP, so they can be found and replaced together.
   */
  object MyEntitySource : EntitySource

  @GeneratedCodeApiVersion(2)
  interface Builder : YarnPnpWorkspaceLibraryEntity, WorkspaceEntity.Builder<YarnPnpWorkspaceLibraryEntity> {
    override var entitySource: EntitySource
    override var pnpJsFileUrl: VirtualFileUrl
    override var workspaceLocation: String
    override var sourceRoots: List<VirtualFileUrl>
    override var excludedRoots: List<VirtualFileUrl>
  }

  companion object : EntityType<YarnPnpWorkspaceLibraryEntity, Builder>() {
    @JvmOverloads
    @JvmStatic
    fun create(
      pnpJsFileUrl: VirtualFileUrl,
      workspaceLocation: String,
      sourceRoots: List<VirtualFileUrl>,
      excludedRoots: List<VirtualFileUrl>,
      entitySource: EntitySource,
      init: (Builder.() -> Unit)? = null
    ): YarnPnpWorkspaceLibraryEntity {
      val builder = builder()
      builder.pnpJsFileUrl = pnpJsFileUrl
      builder.workspaceLocation = workspaceLocation
      builder.sourceRoots = sourceRoots
      builder.excludedRoots = excludedRoots
      builder.entitySource = entitySource
      init?.invoke(builder)
      return builder
    }
  }
}
