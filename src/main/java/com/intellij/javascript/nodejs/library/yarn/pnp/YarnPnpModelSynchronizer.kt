/*
 * Keeps the project's workspace model in step with the Yarn PnP files the manager knows about.
 * sync builds file entities from each PnP file and library entities from each of their workspaces,
 * then checks both lists against what the model holds for their entity sources. It writes only
 * when at least one list differs. The write then replaces both entity sources together in one
 * write action, so the two flags only shape the change description.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpSyntheticLibraryBuilder
import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.createStorageFrom
import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.toEntity
import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpFileEntity
import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpWorkspaceLibraryEntity
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.workspaceModel.ide.getInstance

internal class YarnPnpModelSynchronizer(
  private val project: Project
) {
  private val workspaceModel: WorkspaceModel = WorkspaceModel.getInstance(project)
  private val yarnPnpManager: YarnPnpManager = YarnPnpManager.getInstance(project)
  /**
   * Read from the manager once, when the synchronizer is created; every later sync on this
   * instance uses the same reference.
   */
  private val pnpFiles: List<YarnPnpFile> = yarnPnpManager.pnpFiles
  private val virtualFileUrlManager = VirtualFileUrlManager.getInstance(project)

  suspend fun sync() {
    // A PnP file with no workspace list adds nothing, and workspaces whose builder returns null
    // are dropped, so libraries can be shorter than the total workspace count.
    val libraries = pnpFiles
      .asSequence()
      .flatMap { pnpFile ->
        pnpFile.workspaceList?.workspaces.orEmpty().asSequence()
          .mapNotNull { YarnPnpSyntheticLibraryBuilder(project, it).build() }
      }
      .toList()

    val actualFileEntities = pnpFiles.map {
      it.toEntity(virtualFileUrlManager)
    }
    val actualLibraryEntities = libraries.map { library ->
      library.toEntity(virtualFileUrlManager)
    }

    val fileEntitiesOutdated = areFileEntitiesOutdated(actualFileEntities)
    val libraryEntitiesOutdated = areLibraryEntitiesOutdated(actualLibraryEntities)

    // When neither list differs, the model already matches and no write action is started.
    if (!fileEntitiesOutdated && !libraryEntitiesOutdated) {
      return
    }

    updateEntities(actualFileEntities, fileEntitiesOutdated, actualLibraryEntities, libraryEntitiesOutdated)
  }

  /**
   * Sizes are compared first because the set comparison merges equal wrappers. With two stored
   * entities that wrap as equal against one actual entity, the sets match but the sizes are 2 and
   * 1, so this still reports outdated.
   */
  private fun areFileEntitiesOutdated(actualEntities: List<YarnPnpFileEntity>): Boolean {
    val workspaceModelEntities = workspaceModel.getWorkspaceModelFileEntities()
    if (workspaceModelEntities.size != actualEntities.size) {
      return true
    }
    return workspaceModelEntities.mapTo(HashSet()) { FileEntityWrapper(it) } !=
           actualEntities.mapTo(HashSet()) { FileEntityWrapper(it) }
  }

  /**
   * Uses the same size-then-set test as for file entities, applied to the library entity source.
   */
  private fun areLibraryEntitiesOutdated(
    actualLibraryEntities: List<YarnPnpWorkspaceLibraryEntity>
  ): Boolean {
    val workspaceModelEntities = workspaceModel.getWorkspaceModelLibraryEntities()
    if (workspaceModelEntities.size != actualLibraryEntities.size) {
      return true
    }
    return workspaceModelEntities.mapTo(HashSet()) { LibraryEntityWrapper(it) } !=
           actualLibraryEntities.mapTo(HashSet()) { LibraryEntityWrapper(it) }
  }

  private fun WorkspaceModel.getWorkspaceModelLibraryEntities(): List<YarnPnpWorkspaceLibraryEntity> {
    return getEntities(this, YarnPnpWorkspaceLibraryEntity::class.java, YarnPnpWorkspaceLibraryEntity.MyEntitySource)
  }

  private fun WorkspaceModel.getWorkspaceModelFileEntities(): List<YarnPnpFileEntity> {
    return getEntities(this, YarnPnpFileEntity::class.java, YarnPnpFileEntity.MyEntitySource)
  }

  /**
   * Both sources are rewritten even when only one flag is set.
   */
  private suspend fun updateEntities(
    actualFileEntities: List<YarnPnpFileEntity>,
    fileEntitiesOutdated: Boolean,
    actualLibraryEntities: List<YarnPnpWorkspaceLibraryEntity>,
    libraryEntitiesOutdated: Boolean
  ) {
    // Both storages are built before entering the write action, so that work stays out of it.
    val fileEntitiesStorage: MutableEntityStorage = createStorageFrom(actualFileEntities)
    val libraryEntitiesStorage: MutableEntityStorage = createStorageFrom(actualLibraryEntities)

    writeAction {
      workspaceModel.updateProjectModel("Yarn PnP " +
                                          "(" +
                                          "file entities: ${status(fileEntitiesOutdated)}, " +
                                          "library entities: ${status(libraryEntitiesOutdated)}" +
                                          ")") { storage ->
        storage.replaceBySource({ it == YarnPnpFileEntity.MyEntitySource }, fileEntitiesStorage)
        // replaceBySource swaps every entity whose source matches the predicate for those in the
        // given storage. Stale entries of that source are removed, and an empty list clears the
        // source.
        storage.replaceBySource({ it == YarnPnpWorkspaceLibraryEntity.MyEntitySource }, libraryEntitiesStorage)
      }
    }
  }

  /**
   * Used only for the text of the model update description.
   */
  private fun status(outdated: Boolean): String =
    if (outdated) "outdated" else "up-to-date"
}
