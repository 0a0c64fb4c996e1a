// Stand-in for the host workspace model's MutableEntityStorage: a plain in-memory list of entities.
package com.intellij.platform.workspace.storage

import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlIndex
import java.util.concurrent.CopyOnWriteArrayList

interface MutableEntityStorage {
  val virtualFileUrlIndex: VirtualFileUrlIndex

  fun <T : WorkspaceEntity> addEntity(entity: T): T

  fun removeEntity(entity: WorkspaceEntity): Boolean

  /** Adds the entities of the other storage to this one. */
  fun addDiff(diff: MutableEntityStorage)

  fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E>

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

      override fun removeEntity(entity: WorkspaceEntity): Boolean = stored.remove(entity)

      override fun addDiff(diff: MutableEntityStorage) {
        stored.addAll(diff.entities(WorkspaceEntity::class.java))
      }

      override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> =
        stored.asSequence().filterIsInstance(entityClass)
    }
  }
}
