// Stand-in for the host's WorkspaceFileSetRegistrar: takes the file sets that a contributor registers for an entity.
package com.intellij.workspaceModel.core.fileIndex

import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

interface WorkspaceFileSetRegistrar {
  fun registerExcludedRoot(excludedRoot: VirtualFileUrl, entity: WorkspaceEntity)
}
