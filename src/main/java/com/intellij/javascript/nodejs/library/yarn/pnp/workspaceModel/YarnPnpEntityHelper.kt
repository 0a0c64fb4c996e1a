/*
 * Keeps Yarn PnP entities in the project's workspace model in step with a PnP file. Each public
 * entry point first goes through runOnPooledThread, and then invokeUnderWriteAction runs the model
 * change in a write action. updateLibraryEntities builds one synthetic library per workspace and
 * passes the list to the callback. It then turns the libraries into library entities in a detached
 * storage, which is handed to updateProjectModel. addPnpEntity removes every file entity for the
 * PnP file's parent directory URL and then adds one new file entity, all inside a single model
 * update.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpFile
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpSyntheticLibrary
import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpSyntheticLibraryBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.workspaceModel.ide.getInstance

/**
 * Returns before any work is done when it is called under read access outside tests. The callback
 * then runs on the pooled thread, before the model is changed.
 */
fun updateLibraryEntities(
    project: Project,
    pnpFile: YarnPnpFile,
    librariesCallback: (List<YarnPnpSyntheticLibrary>) -> Unit
) {
    runOnPooledThread {
        doUpdateLibraryEntities(project, pnpFile, librariesCallback)
    }
}

fun addPnpEntity(project: Project, pnpFile: YarnPnpFile) {
    runOnPooledThread {
        invokeUnderWriteAction(project) {
            @Suppress("UnstableApiUsage")
            WorkspaceModel.getInstance(project).updateProjectModel("Add ${YarnPnpWorkspaceLibraryEntity::class.simpleName} for ${pnpFile.pnpFile.path}") {
                // The removal returns the parent directory URL, so the new entity gets the same
                // URL. It throws IllegalStateException if the PnP file has no parent.
                val pnpJsFileDirUrl = removePnpEntity(project, it, pnpFile)
                val pnpEntity = createFileEntity(pnpJsFileDirUrl)
                it.addEntity(pnpEntity)
            }
        }
    }
}

fun removePnpEntity(project: Project, pnpFile: YarnPnpFile) {
    runOnPooledThread {
        invokeUnderWriteAction(project) {
            @Suppress("UnstableApiUsage")
            WorkspaceModel.getInstance(project).updateProjectModel("Remove ${YarnPnpFileEntity::class.simpleName} for ${pnpFile.pnpFile.path}",
                                                                   YarnPnpEntityHelperRemovePnpEntityClosure1x1x1(project, pnpFile))
        }
    }
}

/**
 * The action moves to a pooled thread only outside unit-test mode and only while read access is
 * allowed. A call from the UI thread in production goes to the pool. A call in tests, or from a
 * thread without read access, runs inline and synchronously.
 */
private fun runOnPooledThread(action: () -> Unit) {
    if (!ApplicationManager.getApplication().isUnitTestMode && ApplicationManager.getApplication().isReadAccessAllowed) {
        ApplicationManager.getApplication().executeOnPooledThread {
            action()
        }
    } else {
        action()
    }
}

/**
 * Finds the entities that reference the parent directory URL through the URL index. It keeps only
 * YarnPnpFileEntity instances whose pnpJsFileDirUrl equals that URL, then removes them. The
 * matches are collected with toList before any removal, so the index is not changed while its
 * sequence is still being read.
 */
@Suppress("UnstableApiUsage")
internal fun removePnpEntity(project: Project, storage: MutableEntityStorage, pnpFile: YarnPnpFile): VirtualFileUrl {
    val virtualFileUrlManager = VirtualFileUrlManager.getInstance(project)
    val pnpJsFileDirUrl = pnpFile.pnpFile.parent?.toVirtualFileUrl(virtualFileUrlManager)
        ?: throw IllegalStateException("no parent for ${pnpFile.pnpFile}")
    val entities = storage.virtualFileUrlIndex.findEntitiesByUrl(pnpJsFileDirUrl)
        .map(YarnPnpEntityHelperRemovePnpEntityEntitiesClosure)
        .filterIsInstance<YarnPnpFileEntity>()
        .filter { it.pnpJsFileDirUrl == pnpJsFileDirUrl }
        .toList()
    entities.forEach {
        storage.removeEntity(it)
    }
    return pnpJsFileDirUrl
}

private fun doUpdateLibraryEntities(
    project: Project,
    pnpFile: YarnPnpFile,
    librariesCallback: (List<YarnPnpSyntheticLibrary>) -> Unit
) {
    // A null workspace list gives no libraries. A workspace whose builder returns null is dropped,
    // so the list can be shorter than workspaces.
    val workspaces = pnpFile.workspaceList?.workspaces ?: emptyList()
    val libraries = workspaces.mapNotNull { YarnPnpSyntheticLibraryBuilder(project, it).build() }
    // The callback gets the libraries on the current thread, before any write action is scheduled.
    librariesCallback.invoke(libraries)

    val virtualFileUrlManager = VirtualFileUrlManager.getInstance(project)
    val entities = libraries.map { it.toEntity(virtualFileUrlManager) }
    // The entities are built outside the write action, so the write action only receives the
    // prepared storage.
    val newEntitiesStorage = createStorageFrom(entities)
    invokeUnderWriteAction(project) {
        @Suppress("UnstableApiUsage")
        WorkspaceModel.getInstance(project).updateProjectModel("Update Yarn PnP entities for ${pnpFile.pnpFile.path}",
                                                               YarnPnpEntityHelperDoUpdateLibraryEntitiesClosure1x1(pnpFile, virtualFileUrlManager, newEntitiesStorage))
    }
}

/**
 * Runs the runnable in a write action in one of three ways. In tests it uses invokeAndWait. If the
 * caller already holds the write-intent lock, it runs at once. Otherwise it is queued with
 * invokeLater.
 */
private fun invokeUnderWriteAction(
    project: Project,
    runnable: Runnable
) {
    val application = ApplicationManager.getApplication()
    val runnableUnderWriteAction = {
        application.runWriteAction(runnable)
    }
    if (application.isUnitTestMode) {
        application.invokeAndWait {
            runnableUnderWriteAction() // under write lock only in tests
        }
    } else if (application.isWriteIntentLockAcquired) {
        runnableUnderWriteAction() // under write lock
    } else {
        // With a nonModal state, the queued action waits until no modal dialog is open. With
        // project.disposed, it is dropped if the project is disposed before it runs.
        application.invokeLater({
                                    runnableUnderWriteAction() // under write lock
                                }, ModalityState.nonModal(), project.disposed)
    }
}

/**
 * pnpJsFileUrl here is the URL of the PnP file itself. The file entity instead stores the file's
 * parent directory.
 */
fun YarnPnpSyntheticLibrary.toEntity(
    virtualFileUrlManager: VirtualFileUrlManager
): YarnPnpWorkspaceLibraryEntity {
    @Suppress("UnstableApiUsage")
    return YarnPnpWorkspaceLibraryEntity.create(
        pnpFile.pnpFile.toVirtualFileUrl(virtualFileUrlManager),
        workspace.location,
        sourceRoots.mapToUrl(virtualFileUrlManager),
        excludedRoots.mapToUrl(virtualFileUrlManager),
        YarnPnpWorkspaceLibraryEntity.MyEntitySource
    )
}

/**
 * Throws IllegalStateException when the PnP file has no parent directory.
 */
fun YarnPnpFile.toEntity(virtualFileUrlManager: VirtualFileUrlManager): YarnPnpFileEntity {
    val pnpJsFileDirUrl = pnpFile.parent?.toVirtualFileUrl(virtualFileUrlManager)
        ?: throw IllegalStateException("no parent for $pnpFile")
    return createFileEntity(pnpJsFileDirUrl)
}

@Suppress("UnstableApiUsage")
fun createFileEntity(pnpJsFileDirUrl: VirtualFileUrl): YarnPnpFileEntity {
    return YarnPnpFileEntity.create(
        pnpJsFileDirUrl,
        YarnPnpFileEntity.MyEntitySource
    )
}

@Suppress("UnstableApiUsage")
fun Iterable<VirtualFile>.mapToUrl(virtualFileUrlManager: VirtualFileUrlManager): List<VirtualFileUrl> {
    return map {
        it.toVirtualFileUrl(virtualFileUrlManager)
    }
}

/**
 * Adds the entities to a new storage in list order. An empty list gives an empty storage.
 */
@Suppress("UnstableApiUsage")
fun createStorageFrom(entities: List<WorkspaceEntity>): MutableEntityStorage {
    val newEntitiesStorage: MutableEntityStorage = MutableEntityStorage.create()
    entities.forEach {
        newEntitiesStorage.addEntity(it)
    }
    return newEntitiesStorage
}
