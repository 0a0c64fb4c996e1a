/*
 * Deprecated wrapper for a node_modules library directory. It holds only the directory file and
 * the library name, and it delegates getLibrary and invalidateRoots to the directory with the same
 * file in the new manager.
 */
package com.intellij.javascript.nodejs.library

import com.intellij.openapi.roots.SyntheticLibrary
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

@Deprecated("Use com.intellij.javascript.nodejs.library.node_modules.NodeModulesLibraryDirectory instead",
            ReplaceWith("com.intellij.javascript.nodejs.library.node_modules.NodeModulesLibraryDirectory"))
@ApiStatus.ScheduledForRemoval
class NodeModulesLibraryDirectory internal constructor(private val directoryManager: NodeModulesDirectoryManager,
                                                       val nodeModulesDir: VirtualFile,
                                                       val libraryName: String) {
  /**
   * Searches the new manager's directories for one with the same nodeModulesDir on every access.
   * If none matches, error throws IllegalStateException, so both methods below fail instead of
   * acting on a directory that is no longer listed.
   */
  private val newDirectory: com.intellij.javascript.nodejs.library.node_modules.NodeModulesLibraryDirectory
    get() = directoryManager.nodeModulesDirectoryManager
              .nodeModulesDirectories
              .find { it -> it.nodeModulesDir == nodeModulesDir }
            ?: error("Please do not use deprecated API. " +
                     "Use com.intellij.javascript.nodejs.library.node_modules.NodeModulesLibraryDirectory instead")


  fun getLibrary(): SyntheticLibrary {
    return newDirectory.library
  }

  fun invalidateRoots() {
    newDirectory.invalidateRoots()
  }
}
