/*
 * Describes one excluded file or directory as a workspace-model entity holding a URL and an entity
 * source. The companion's create fills both required fields on a fresh Builder, then runs the
 * optional init block on it.
 */
package com.intellij.javascript.library.exclude

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/**
 * A file or directory of the project that JsExcludeManager excludes, kept in the workspace model.
 */
interface JsExcludeEntity : WorkspaceEntity {
  val excludeUrl: VirtualFileUrl

  object MyEntitySource : EntitySource

  @GeneratedCodeApiVersion(2)
  interface Builder : JsExcludeEntity, WorkspaceEntity.Builder<JsExcludeEntity> {
    override var entitySource: EntitySource
    override var excludeUrl: VirtualFileUrl
  }

  companion object : EntityType<JsExcludeEntity, Builder>() {
    @JvmOverloads
    @JvmStatic
    fun create(
      excludeUrl: VirtualFileUrl,
      entitySource: EntitySource,
      init: (Builder.() -> Unit)? = null
    ): JsExcludeEntity {
      val builder = builder()
      builder.excludeUrl = excludeUrl
      builder.entitySource = entitySource
      // init runs after both required fields are set, so it can read or overwrite them.
      init?.invoke(builder)
      // The builder itself is returned, since Builder is also a JsExcludeEntity.
      return builder
    }
  }
}
