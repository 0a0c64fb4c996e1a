// Stand-in for the host workspace model's VirtualFileUrlIndex: finds the entities that refer to a URL.
package com.intellij.platform.workspace.storage.url

import com.intellij.platform.workspace.storage.WorkspaceEntity

interface VirtualFileUrlIndex {
  /**
   * Each entity with a property holding the URL (or a list holding it), paired with the property's name.
   */
  fun findEntitiesByUrl(fileUrl: VirtualFileUrl): Sequence<Pair<WorkspaceEntity, String>>
}
