// Stand-in for the host's WorkspaceFileIndexContributor: turns the entities of one type into file sets of the workspace file index.
package com.intellij.workspaceModel.core.fileIndex

import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity

interface WorkspaceFileIndexContributor<E : WorkspaceEntity> {
  val entityClass: Class<E>

  fun registerFileSets(entity: E, registrar: WorkspaceFileSetRegistrar, storage: EntityStorage)
}
