// Stand-in for the host workspace model's WorkspaceEntity: one entity of the project model, and its builder.
package com.intellij.platform.workspace.storage

interface WorkspaceEntity {
  val entitySource: EntitySource

  interface Builder<T : WorkspaceEntity> : WorkspaceEntity {
    override var entitySource: EntitySource
  }
}
