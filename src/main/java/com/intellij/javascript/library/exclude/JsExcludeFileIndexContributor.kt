/*
 * Maps each JsExcludeEntity in the workspace model to an excluded root at its excludeUrl, with the
 * entity as the root's owner, so indexing skips that file or directory.
 */
package com.intellij.javascript.library.exclude

import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndexContributor
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetRegistrar

internal class JsExcludeFileIndexContributor : WorkspaceFileIndexContributor<JsExcludeEntity> {
  override val entityClass: Class<JsExcludeEntity>
    get() = JsExcludeEntity::class.java

  override fun registerFileSets(entity: JsExcludeEntity, registrar: WorkspaceFileSetRegistrar, storage: EntityStorage) {
    registrar.registerExcludedRoot(entity.excludeUrl, entity)
  }
}
