/*
 * Models one Yarn PnP workspace, whose dependencies are the direct children of its root
 * dependency, indexed by name for lookup. The owning YarnPnpWorkspaceList is attached once after
 * construction, and a second assignment is rejected. The companion builds a display library name
 * from a background thread under its own read action, and finds the workspace's package.json
 * through the local file system. Equality and hashing use the PnP file, location, library name and
 * dependency list.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.javascript.util.getPathRelativeToContentRoot
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.lang.javascript.JavaScriptBundle
import java.io.File
import kotlin.jvm.JvmStatic

class YarnPnpWorkspace internal constructor(val pnpFile: YarnPnpFile,
                                            private val workspaceRootDependency: YarnPnpDependency,
                                            val libraryName: String) {
  val dependencies: List<YarnPnpDependency> = workspaceRootDependency.children.toList()
  /**
   * If two children share a name, associateBy keeps the last one, so findDependencyByName returns
   * that one.
   */
  private val nameToDependencyMap: Map<String, YarnPnpDependency> = dependencies.associateBy { it.name }

  private lateinit var _workspaceList: YarnPnpWorkspaceList
  /**
   * YarnPnpWorkspaceList sets this from its init block; reading it before then throws
   * UninitializedPropertyAccessException.
   */
  var workspaceList: YarnPnpWorkspaceList
    get() = _workspaceList
    set(value) {
      // check throws IllegalStateException on a second assignment, so a workspace can belong to
      // only one list.
      check(!this::_workspaceList.isInitialized) { "workspaceList already set" }
      _workspaceList = value
    }

  val location: String
    get() = workspaceRootDependency.location

  fun findDependencyByName(dependencyName: String) = nameToDependencyMap[dependencyName]

  fun findPackageJson() = findPackageJson(location)

  override fun toString(): String {
    return "location=$location, ${dependencies.size} deps=$dependencies"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as YarnPnpWorkspace

    if (pnpFile != other.pnpFile) return false
    if (location != other.location) return false
    if (libraryName != other.libraryName) return false
    // Dependencies are compared as ordered lists, so the same children in a different order make
    // workspaces unequal; the root dependency itself is compared only through its location.
    if (dependencies != other.dependencies) return false

    return true
  }

  override fun hashCode(): Int {
    var result = pnpFile.hashCode()
    result = 31 * result + location.hashCode()
    result = 31 * result + libraryName.hashCode()
    result = 31 * result + dependencies.hashCode()
    return result
  }

  companion object {
    private val LOG = logger<YarnPnpWorkspace>()

    fun buildLibraryName(project: Project, location: String): String {
      // It must run off the dispatch thread and outside any read action, because it takes its own
      // read action to resolve the path.
      ApplicationManager.getApplication().assertIsNonDispatchThread()
      LOG.assertTrue(!ApplicationManager.getApplication().isReadAccessAllowed,
                     "Shouldn't be invoked under read action")
      return runReadAction {
        JavaScriptBundle.message("yarn.pnp.library_name", getLocationPresentablePath(project, location) + File.separator + "package.json")
      }
    }

    /**
     * Returns the path relative to a content root when the location exists in the VFS and lies
     * under one; otherwise it returns the location with the user home shortened by FileUtil.
     */
    private fun getLocationPresentablePath(project: Project, location: String): String {
      val file = LocalFileSystem.getInstance().findFileByPath(location)
      if (file != null) {
        val pathRelativeToContentRoot = getPathRelativeToContentRoot(project, file, true)
        if (pathRelativeToContentRoot != null) {
          return pathRelativeToContentRoot
        }
      }
      return FileUtil.getLocationRelativeToUserHome(location)
    }

    @JvmStatic
    fun findPackageJson(workspaceLocation: String): VirtualFile? {
      // Returns null when the directory is not in the VFS or has no package.json child.
      return LocalFileSystem.getInstance().findFileByPath(workspaceLocation)?.let { PackageJsonUtil.findChildPackageJsonFile(it) }
    }
  }
}
