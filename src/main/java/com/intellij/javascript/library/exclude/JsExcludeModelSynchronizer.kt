/*
 * Keeps the JsExcludeEntity set in the project's workspace model in step with the paths
 * JsExcludeManager reports as excluded. sync builds entities from the manager's current list and
 * compares them with those in the model's current snapshot. Only when they differ does it write a
 * replacement, inside a write action. The comparison wraps entities in JsExcludeEntityWrapper, so
 * equality of the two wrapped sets decides whether an update happens, not the identity of the
 * entity objects.
 */
package com.intellij.javascript.library.exclude

import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.createStorageFrom
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.workspaceModel.ide.getInstance

internal class JsExcludeModelSynchronizer(private val project: Project) {
  private val workspaceModel = WorkspaceModel.getInstance(project)

  fun sync() {
    val actualEntities = buildActualEntities()
    // Skipping the update when nothing changed avoids a write action and a model change on every
    // call.
    if (areEntitiesOutdated(actualEntities)) {
      updateEntities(actualEntities)
    }
  }

  private fun buildActualEntities(): List<JsExcludeEntity> {
    // An empty manager list gives an empty entity list; if the model still holds entities, the
    // size check then reports a change and they get removed.
    val excludedFilesOrDirs = JsExcludeManager.getInstance(project).getExcludedFilesOrDirs().takeIf { it.isNotEmpty() } ?: return listOf()
    val virtualFileUrlManager = VirtualFileUrlManager.getInstance(project)
    return excludedFilesOrDirs.map { JsExcludeManager.createEntity(it, virtualFileUrlManager) }
  }

  private fun areEntitiesOutdated(actualEntities: List<JsExcludeEntity>): Boolean {
    val workspaceModelEntities = getWorkspaceModelEntities()
    // A count mismatch alone proves a change, so building the two sets is skipped.
    if (workspaceModelEntities.size != actualEntities.size) {
      return true
    }
    val wrappedWorkspaceModelEntities = workspaceModelEntities.mapTo(HashSet<JsExcludeEntityWrapper>(), ::JsExcludeEntityWrapper)
    val wrappedActualEntities = actualEntities.mapTo(HashSet<JsExcludeEntityWrapper>(), ::JsExcludeEntityWrapper)
    return (wrappedWorkspaceModelEntities != wrappedActualEntities)
  }

  private fun getWorkspaceModelEntities(): List<JsExcludeEntity> {
    val snapshot = workspaceModel.currentSnapshot
    return snapshot.entities(JsExcludeEntity::class.java).toList()
  }

  private fun updateEntities(actualEntities: List<JsExcludeEntity>) {
    val entitiesStorage = createStorageFrom(actualEntities)
    JsExcludeManager.invokeUnderWriteAction(project) {
      // replaceBySource swaps only the entities whose source is exactly the
      // JsExcludeEntity.MyEntitySource object, checked by identity, for the contents of the
      // prebuilt storage; entities from other sources are left alone.
      workspaceModel.updateProjectModel("synchronizing js exclude entities", { storage ->
        storage.replaceBySource({ it === JsExcludeEntity.MyEntitySource }, entitiesStorage)
      })
    }
  }
}
