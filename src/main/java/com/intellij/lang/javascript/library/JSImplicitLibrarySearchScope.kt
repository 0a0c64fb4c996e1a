/*
 * Defines a search scope that accepts only files in external source file sets whose workspace
 * entity is of a type registered by a JSLibraryToResolveScopeContributor. contains looks up the
 * file's set in the workspace file index and resolves the set's entity against the current
 * workspace model snapshot. It then tests that entity against a lazily built list of entity
 * classes. The factory ties that list to the file index extension point and drops it on every
 * extension change, so the next contains call collects it again.
 */
package com.intellij.lang.javascript.library

import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndex
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileKind
import com.intellij.workspaceModel.core.fileIndex.impl.WorkspaceFileIndexImpl
import com.intellij.workspaceModel.core.fileIndex.impl.WorkspaceFileSetRecognizer
import java.util.function.Supplier

internal class JSImplicitLibrarySearchScope private constructor(
  private val entityClassesLazy: Supplier<out Collection<Class<out WorkspaceEntity>>>,
  private val fileIndex: WorkspaceFileIndex,
  private val workspaceModel: WorkspaceModel) : GlobalSearchScope() {

  override fun contains(file: VirtualFile): Boolean {
    // Exclusions are honored and content and indexable sets skipped, so only external and external
    // source sets can match.
    val fileSet = fileIndex.findFileSet(file, honorExclusion = true, includeContentSets = false, includeExternalSets = true, includeExternalSourceSets = true, includeIndexableSets = false)
    // Sets that are external but not EXTERNAL_SOURCE pass the lookup but are rejected here.
    if (fileSet == null || fileSet.kind != WorkspaceFileKind.EXTERNAL_SOURCE) return false

    // A set without an entity reference, or one whose entity is missing from the current snapshot,
    // falls outside the scope.
    val entity = WorkspaceFileSetRecognizer.getEntityReference(fileSet)?.resolve(workspaceModel.currentSnapshot) ?: return false
    return entityClassesLazy.get().any { it.isInstance(entity) }
  }

  /**
   * Both overrides return a constant true, whatever the module.
   */
  override fun isSearchInModuleContent(aModule: Module): Boolean = true

  override fun isSearchInLibraries(): Boolean = true

  companion object {

    @JvmStatic
    fun createImplicitLibrarySearchScope(project: Project, parentDisposable: Disposable): JSImplicitLibrarySearchScope {
      val entityClassesLazy = SynchronizedClearableLazy { java.util.List.copyOf(collectMatchedEntityClasses()) }
      // Until parentDisposable is disposed, each extension change clears the cached class list, so
      // added or removed contributors take effect.
      WorkspaceFileIndexImpl.EP_NAME.addChangeListener(entityClassesLazy::drop, parentDisposable)

      return JSImplicitLibrarySearchScope(entityClassesLazy, WorkspaceFileIndex.getInstance(project), WorkspaceModel.getInstance(project))
    }

    /**
     * The set collapses duplicate classes, and the factory copies the result into an unmodifiable
     * list.
     */
    private fun collectMatchedEntityClasses(): Set<Class<out WorkspaceEntity>> =
      WorkspaceFileIndexImpl.EP_NAME.extensionList
        .asSequence()
        .filterIsInstance<JSLibraryToResolveScopeContributor>()
        .map { it.entityClass }
        .toSet()
  }
}
