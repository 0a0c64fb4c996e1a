// Stand-in for the host workspace model's EntityStorage: a read view of the project model's entities.
package com.intellij.platform.workspace.storage

interface EntityStorage {
  fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E>

  /** The entities whose source passes the filter, by source and then by entity interface. */
  fun entitiesBySource(sourceFilter: (EntitySource) -> Boolean): Map<EntitySource, Map<Class<out WorkspaceEntity>, List<WorkspaceEntity>>>
}
