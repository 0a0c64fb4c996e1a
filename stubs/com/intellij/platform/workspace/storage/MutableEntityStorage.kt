// Stand-in for the host workspace model's MutableEntityStorage: a plain in-memory list of entities.
package com.intellij.platform.workspace.storage

import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlIndex
import java.util.concurrent.CopyOnWriteArrayList

interface MutableEntityStorage : EntityStorage {
  val virtualFileUrlIndex: VirtualFileUrlIndex

  fun <T : WorkspaceEntity> addEntity(entity: T): T

  fun removeEntity(entity: WorkspaceEntity): Boolean

  /** Adds the entities of the other storage to this one. */
  fun addDiff(diff: MutableEntityStorage)

  override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E>

  /** Drops the entities whose source passes the filter and takes those of replaceWith whose source passes it. */
  fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage)

  companion object {
    fun create(): MutableEntityStorage = object : MutableEntityStorage {
      private val stored = CopyOnWriteArrayList<WorkspaceEntity>()

      override val virtualFileUrlIndex: VirtualFileUrlIndex = object : VirtualFileUrlIndex {
        override fun findEntitiesByUrl(fileUrl: VirtualFileUrl): Sequence<Pair<WorkspaceEntity, String>> =
          stored.asSequence().flatMap { entity ->
            entity.javaClass.interfaces.asSequence().flatMap { it.methods.asSequence() }
              .filter { it.parameterCount == 0 && it.name.startsWith("get") }
              .distinctBy { it.name }
              .filter { method ->
                when (val value = method.invoke(entity)) {
                  is VirtualFileUrl -> value == fileUrl
                  is Collection<*> -> value.contains(fileUrl)
                  else -> false
                }
              }
              .map { entity to it.name.removePrefix("get").replaceFirstChar { c -> c.lowercase() } }
          }
      }

      override fun <T : WorkspaceEntity> addEntity(entity: T): T {
        stored.add(entity)
        return entity
      }

      // Removes only this entity, found by equals; the host workspace model also removes the
      // entity's child entities.
      override fun removeEntity(entity: WorkspaceEntity): Boolean = stored.remove(entity)

      override fun addDiff(diff: MutableEntityStorage) {
        // Only appends every entity of the diff, so an entity in both storages ends up here twice,
        // and removals or changes made in the diff are not applied. The host workspace model
        // applies the diff's changes instead.
        stored.addAll(diff.entities(WorkspaceEntity::class.java))
      }

      override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> =
        stored.asSequence().filterIsInstance(entityClass)

      override fun entitiesBySource(sourceFilter: (EntitySource) -> Boolean): Map<EntitySource, Map<Class<out WorkspaceEntity>, List<WorkspaceEntity>>> {
        val result = LinkedHashMap<EntitySource, MutableMap<Class<out WorkspaceEntity>, MutableList<WorkspaceEntity>>>()
        for (entity in stored) {
          if (!sourceFilter(entity.entitySource)) continue
          val byClass = result.getOrPut(entity.entitySource) { LinkedHashMap() }
          for (entityInterface in entityInterfaces(entity.javaClass)) {
            byClass.getOrPut(entityInterface) { ArrayList() }.add(entity)
          }
        }
        return result
      }

      override fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage) {
        val replacements = replaceWith.entities(WorkspaceEntity::class.java).filter { sourceFilter(it.entitySource) }.toList()
        stored.removeIf { sourceFilter(it.entitySource) }
        stored.addAll(replacements)
      }

      /** The entity interfaces a stored entity (or its builder) implements: not WorkspaceEntity itself, no builder interface. */
      private fun entityInterfaces(type: Class<*>): Set<Class<out WorkspaceEntity>> {
        val result = LinkedHashSet<Class<out WorkspaceEntity>>()
        val pending = ArrayDeque<Class<*>>(type.interfaces.toList())
        while (pending.isNotEmpty()) {
          val next = pending.removeFirst()
          pending.addAll(next.interfaces)
          if (next == WorkspaceEntity::class.java || !WorkspaceEntity::class.java.isAssignableFrom(next) ||
              WorkspaceEntity.Builder::class.java.isAssignableFrom(next)) continue
          @Suppress("UNCHECKED_CAST")
          result.add(next as Class<out WorkspaceEntity>)
        }
        return result
      }
    }
  }
}
