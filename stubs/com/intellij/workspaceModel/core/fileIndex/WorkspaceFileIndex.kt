// Stand-in for the host's WorkspaceFileIndex: content of the project less the roots that the registered contributors exclude for the model's entities.
package com.intellij.workspaceModel.core.fileIndex

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/**
 * Each isInContent call rebuilds the excluded URLs by running every contributor over all its
 * entities, and this registrar takes only excluded roots, whereas the platform keeps a maintained
 * index.
 */
@Service(Service.Level.PROJECT)
class WorkspaceFileIndex(private val project: Project) {
  /** Whether the file lies under a content root and under no excluded root. */
  fun isInContent(file: VirtualFile): Boolean =
    ProjectFileIndex.getInstance(project).isInContent(file) && excludedUrls().none { file.url == it || file.url.startsWith("$it/") }

  private fun excludedUrls(): List<String> {
    val storage = WorkspaceModel.getInstance(project).currentSnapshot
    val urls = mutableListOf<String>()
    val registrar = object : WorkspaceFileSetRegistrar {
      override fun registerExcludedRoot(excludedRoot: VirtualFileUrl, entity: WorkspaceEntity) {
        urls.add(excludedRoot.url)
      }
    }
    for (contributor in EP_NAME.extensionList) {
      @Suppress("UNCHECKED_CAST")
      contributor as WorkspaceFileIndexContributor<WorkspaceEntity>
      storage.entities(contributor.entityClass).forEach { contributor.registerFileSets(it, registrar, storage) }
    }
    return urls
  }

  companion object {
    val EP_NAME: ExtensionPointName<WorkspaceFileIndexContributor<*>> = ExtensionPointName("com.intellij.workspaceModel.fileIndexContributor")

    fun getInstance(project: Project): WorkspaceFileIndex = project.service()
  }
}
