/*
 * Keeps a persisted, per-project set of excluded files or directories and mirrors each newly
 * excluded one into the workspace model as a JsExcludeEntity. exclude checks that the candidate is
 * valid project content and adds it to the set. Only when it was newly added does exclude schedule
 * a write action that adds the entity. getState saves the set as paths. loadState rebuilds the set
 * from those paths, keeping only entries whose file name matches a JsExcludeContributor name, that
 * resolve on the local file system and that lie in the project outside library roots.
 */
package com.intellij.javascript.library.exclude

import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.javascript.nodejs.library.ScanningFileListenerContributor
import com.intellij.util.PathUtil
import com.intellij.util.containers.ContainerUtil
import com.intellij.workspaceModel.ide.getInstance

@Service(Service.Level.PROJECT)
@State(name = "JsExcludeManager", storages = [Storage("\$CACHE_FILE\$")])
internal class JsExcludeManager(private val project: Project) : PersistentStateComponent<JsExcludeManagerState> {

  companion object {
    fun getInstance(project: Project): JsExcludeManager = project.service<JsExcludeManager>()

    /**
     * In unit tests the runnable runs synchronously under a write action. Otherwise it runs at
     * once if this thread holds the write-intent lock. If not, it is queued with invokeLater at
     * the default modality and dropped once the project is disposed.
     */
    fun invokeUnderWriteAction(project: Project, runnable: Runnable) {
      val application = ApplicationManager.getApplication()
      if (application.isUnitTestMode) {
        WriteAction.runAndWait<Throwable> { runnable.run() }
        return
      }
      val runnableUnderWriteAction = { application.runWriteAction(runnable) }
      if (application.isWriteIntentLockAcquired) {
        runnableUnderWriteAction()
      }
      else {
        application.invokeLater({ runnableUnderWriteAction() }, application.defaultModalityState, project.disposed)
      }
    }

    internal fun createEntity(fileOrDir: VirtualFile, virtualFileUrlManager: VirtualFileUrlManager): JsExcludeEntity {
      return JsExcludeEntity.create(fileOrDir.toVirtualFileUrl(virtualFileUrlManager), JsExcludeEntity.MyEntitySource)
    }
  }

  /**
   * A concurrent set, so it can be read and changed from different threads without extra locking.
   */
  private val excluded: MutableSet<VirtualFile> = ContainerUtil.newConcurrentSet()

  fun getExcludedFilesOrDirs(): List<VirtualFile> = excluded.toList()

  override fun getState(): JsExcludeManagerState {
    val state = JsExcludeManagerState()
    state.excluded = excluded.map { it.path }
    return state
  }

  override fun loadState(state: JsExcludeManagerState) {
    // Lazy, so the extension list is collected only when at least one saved path reaches the
    // filter.
    val fileNames by lazy {
      ScanningFileListenerContributor.EP_NAME.extensionList.asSequence().filterIsInstance<JsExcludeContributor>().map { it.excludeFileOrDirName }.toSet()
    }
    val newExcluded = state.excluded.asSequence()
                        .filter { PathUtil.getFileName(it) in fileNames }
                        .mapNotNull { LocalFileSystem.getInstance().findFileByPath(it) }
                        .filter { it.isValid && ReadAction.compute<Boolean, Throwable> { JSLibraryUtil.isInProjectAndOutsideOfLibraryRoots(project, it) } }
                        .toList()
    // The set is a val, so it is cleared and refilled rather than replaced. A reader between the
    // two calls can see an empty set.
    excluded.let {
      it.clear()
      it.addAll(newExcluded)
    }
  }

  fun exclude(fileOrDir: VirtualFile) {
    // The contains check avoids the read action in isAccepted for files that are already excluded.
    // add still settles races, so only one caller adds the entity.
    if (excluded.contains(fileOrDir) || !isAccepted(fileOrDir)) return
    if (excluded.add(fileOrDir)) {
      addExcludeEntity(fileOrDir)
    }
  }

  private fun addExcludeEntity(fileOrDir: VirtualFile) {
    invokeUnderWriteAction(project) {
      WorkspaceModel.getInstance(project).updateProjectModel("Exclude js ${fileOrDir.path}") {
        it.addEntity(createEntity(fileOrDir, VirtualFileUrlManager.getInstance(project)))
      }
    }
  }

  private fun isAccepted(fileOrDir: VirtualFile): Boolean {
    return fileOrDir.isValid && ReadAction.compute<Boolean, Throwable> { ProjectFileIndex.getInstance(project).isInContent(fileOrDir) }
  }
}
