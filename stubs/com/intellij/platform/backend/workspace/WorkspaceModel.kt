// Stand-in for the host's WorkspaceModel: the project model's entities, changed through updateProjectModel.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage

@Service(Service.Level.PROJECT)
class WorkspaceModel(@Suppress("unused") private val project: Project) {
  private val storage = MutableEntityStorage.create()

  /** The project model's entities as they are now. */
  val currentSnapshot: EntityStorage
    get() = storage

  /** The description names the change; the updater changes the project's entities in place. */
  fun updateProjectModel(description: String, updater: (MutableEntityStorage) -> Unit) {
    synchronized(storage) {
      updater(storage)
    }
  }

  companion object {
    fun getInstance(project: Project): WorkspaceModel = project.service()
  }
}
