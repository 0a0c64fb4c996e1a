/*
 * Workspace entity type that records the directory of a Yarn PnP file, with its own entity source
 * object and a mutable builder. create fills the builder with the directory URL and the source,
 * runs the optional init block, and returns the builder itself as the entity.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

interface YarnPnpFileEntity: WorkspaceEntity {
  val pnpJsFileDirUrl: VirtualFileUrl

  object MyEntitySource : EntitySource

  @GeneratedCodeApiVersion(2)
  interface Builder : YarnPnpFileEntity, WorkspaceEntity.Builder<YarnPnpFileEntity> {
    override var entitySource: EntitySource
    override var pnpJsFileDirUrl: VirtualFileUrl
  }

  companion object : EntityType<YarnPnpFileEntity, Builder>() {
    @JvmOverloads
    @JvmStatic
    fun create(
      pnpJsFileDirUrl: VirtualFileUrl,
      entitySource: EntitySource,
      init: (Builder.() -> Unit)? = null
    ): YarnPnpFileEntity {
      val builder = builder()
      builder.pnpJsFileDirUrl = pnpJsFileDirUrl
      builder.entitySource = entitySource
      // init runs after both required fields are set, so it can read them or overwrite them.
      init?.invoke(builder)
      return builder
    }
  }
}
