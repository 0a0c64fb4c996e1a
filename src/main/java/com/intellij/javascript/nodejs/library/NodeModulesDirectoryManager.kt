/*
 * Deprecated project service that forwards every call to the node_modules package's
 * NodeModulesDirectoryManager, converting old types to new ones and back. It keeps no state
 * besides the project. Each directory, listener and options value passes through a thin adapter,
 * so the new manager remains the single owner of directories and listeners.
 */
package com.intellij.javascript.nodejs.library

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

@Service(Service.Level.PROJECT)
@Deprecated(
  "Use NodeModulesDirectoryManager instead",
  replaceWith = ReplaceWith("com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager")
)
@ApiStatus.ScheduledForRemoval
class NodeModulesDirectoryManager(private val project: Project) {
  /**
   * Resolved from the project on every access rather than stored, so this wrapper always reaches
   * the current service instance.
   */
  internal val nodeModulesDirectoryManager: com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager
    get() = com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager.getInstance(project)

  @get:Deprecated("use fast {@link #getNodeModulesDirs} if possible",
                  ReplaceWith("this.getNodeModulesDirs"))
  /**
   * Each read builds fresh wrapper objects. Each wrapper looks up its matching new directory again
   * when it is used, so a list kept too long can fail after the new manager drops a directory.
   */
  val nodeModulesDirectories: List<NodeModulesLibraryDirectory>
    get() = nodeModulesDirectoryManager.nodeModulesDirectories.map { dir ->
      NodeModulesLibraryDirectory(this, dir.nodeModulesDir, dir.libraryName)
    }

  val nodeModulesDirs: List<VirtualFile>
    get() = nodeModulesDirectoryManager.nodeModulesDirs

  val nodeModulesDirChangeTracker: ModificationTracker
    get() = nodeModulesDirectoryManager.nodeModulesDirChangeTracker

  /**
   * Wraps the old listener in a new-style listener that converts each change type with
   * toOldChangeType. The disposable is passed through unchanged, so unregistration follows the new
   * manager's rules.
   */
  fun addNodeModulesPackageJsonListener(listener: NodeModulesPackageJsonListener, disposable: Disposable?) {
    nodeModulesDirectoryManager.addNodeModulesPackageJsonListener(
      object : com.intellij.javascript.nodejs.library.node_modules.NodeModulesPackageJsonListener {
        override fun onPackageJsonChanged(packageName: String,
                                          packageJson: VirtualFile,
                                          changeType: com.intellij.javascript.nodejs.library.node_modules.NodeModulesPackageJsonListener.ChangeType) {
          listener.onPackageJsonChanged(packageName, packageJson, NodeModulesPackageJsonListener.toOldChangeType(changeType))
        }

        override fun onNodeModulesDirectoryChanged(nodeModules: VirtualFile,
                                                   changeType: com.intellij.javascript.nodejs.library.node_modules.NodeModulesPackageJsonListener.ChangeType) {
          listener.onNodeModulesDirectoryChanged(nodeModules, NodeModulesPackageJsonListener.toOldChangeType(changeType))
        }
      }, disposable)
  }

  /**
   * Mirrors the new manager's Options so that old callers can still pass the content-root flag.
   */
  class Options(val isEnabledOutsideOfContentRoots: Boolean)

  /**
   * Copies the flag into the new Options type and delegates.
   */
  fun addNodeModulesDirs(nodeModulesDirs: List<VirtualFile>, options: Options) {
    val newOptions = com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager.Options(
      options.isEnabledOutsideOfContentRoots
    )
    nodeModulesDirectoryManager.addNodeModulesDirs(nodeModulesDirs, newOptions)
  }

  companion object {
    @Deprecated("Use com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager.getInstance() instead",
                ReplaceWith("com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager.getInstance(project)"))
    @JvmStatic
    fun getInstance(project: Project): NodeModulesDirectoryManager = project.service()
  }
}
