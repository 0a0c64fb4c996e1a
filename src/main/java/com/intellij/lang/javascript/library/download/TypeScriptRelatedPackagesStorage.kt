package com.intellij.lang.javascript.library.download

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The related packages of each downloaded `@types` package (its `@types` dependencies installed beside it in the same
 * types directory), kept by directory and package name in the project's workspace.
 */
@Service(Service.Level.PROJECT)
@State(name = "TypeScriptRelatedPackages", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class TypeScriptRelatedPackagesStorage : PersistentStateComponent<TypeScriptRelatedPackagesStorage.RelatedPackagesState> {

  class RelatedPackagesState {
    /** Key: the types directory's path and the package name joined by '/'. */
    var relatedPackages: MutableMap<String, MutableList<String>> = LinkedHashMap()
  }

  @Volatile
  private var state = RelatedPackagesState()

  override fun getState(): RelatedPackagesState = state

  override fun loadState(state: RelatedPackagesState) {
    this.state = state
  }

  /**
   * The names written for the package in the directory; empty when none were.
   */
  fun getRelatedPackageNames(typesDirectory: VirtualFile, packageName: String): Collection<String> =
    synchronized(this) { state.relatedPackages[key(typesDirectory, packageName)]?.toList() } ?: emptyList()

  /**
   * Replaces the names kept for the package in the directory.
   */
  fun writeData(typesDirectory: VirtualFile, packageName: String, relatedPackageNames: Collection<String>) {
    synchronized(this) {
      state.relatedPackages[key(typesDirectory, packageName)] = relatedPackageNames.toMutableList()
    }
  }

  private fun key(typesDirectory: VirtualFile, packageName: String): String = typesDirectory.path + "/" + packageName

  companion object {
    /**
     * Null once the project is disposed.
     */
    @JvmStatic
    fun getStorage(project: Project): TypeScriptRelatedPackagesStorage? =
      if (project.isDisposed) null else project.service()
  }
}
