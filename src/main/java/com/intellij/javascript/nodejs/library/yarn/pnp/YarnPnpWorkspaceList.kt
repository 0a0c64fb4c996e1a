/*
 * Indexes a set of workspaces and all dependencies of one dependency tree, so that a file can be
 * mapped to the workspace or dependency that contains it. Construction links each workspace back
 * to this list and builds maps keyed by location string, by VirtualFile directory and by
 * normalized dependency location. Workspace lookup goes up through the file's directories, while
 * dependency lookup tries ever shorter '/'-bounded path prefixes. Equality uses only the sorted
 * workspace list.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.lang.javascript.psi.util.JSProjectUtil
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.JarFileSystem
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

class YarnPnpWorkspaceList internal constructor(val dependencyTreeJson: String,
                                                workspaces: List<YarnPnpWorkspace>,
                                                allDependencies: List<YarnPnpDependency>) {
  /**
   * Sorting by location makes equals and hashCode independent of input order.
   */
  val workspaces: List<YarnPnpWorkspace> = workspaces.sortedBy { it.location }

  private val locationToWorkspaceMap = workspaces.associateBy { it.location }

  private val locationDirToWorkspaceMap: Map<VirtualFile, YarnPnpWorkspace>
  private val locationToDependencyNameMap: Map<String, YarnPnpDependency>

  init {
    workspaces.forEach { it.workspaceList = this }

    // Workspaces whose directory is missing from the VFS are logged and dropped here, so
    // findWorkspaceByFile cannot return them while findWorkspaceByLocation still can.
    locationDirToWorkspaceMap = workspaces.mapNotNull { workspace ->
      val file = LocalFileSystem.getInstance().findFileByPath(workspace.location)
      if (file == null) {
        LOG.warn("Cannot find workspace location: ${workspace.location}")
        null
      }
      else {
        file to workspace
      }
    }.toMap()

    // Keys use '/' separators and drop one trailing slash, e.g. "/a/b/" becomes "/a/b", while "/"
    // stays as it is; duplicate locations keep the last dependency.
    locationToDependencyNameMap = allDependencies.associateBy { dependency ->
      FileUtil.toSystemIndependentName(dependency.location).let { systemIndependentLocation ->
        if (systemIndependentLocation.length > 1) {
          systemIndependentLocation.removeSuffix("/")
        }
        else {
          systemIndependentLocation
        }
      }
    }
  }

  fun findWorkspaceByFile(file: VirtualFile): YarnPnpWorkspace? {
    if (locationDirToWorkspaceMap.isEmpty()) {
      return null
    }
    return JSProjectUtil.traverseUpAndFindFirst(file) {
      locationDirToWorkspaceMap[it]
    }
  }

  fun findWorkspaceByLocation(workspaceLocation: String): YarnPnpWorkspace? = locationToWorkspaceMap[workspaceLocation]

  fun findDependencyByFile(file: VirtualFile): YarnPnpDependency? {
    val dependency = findContainingDependency(file.toYarnPnpPath())
    // Dependencies that are themselves workspace locations are not reported.
    return if (dependency != null && !dependency.isWorkspaceLocation) dependency else null
  }

  private fun VirtualFile.toYarnPnpPath(): String {
    var path = path
    if (fileSystem == JarFileSystem.getInstance()) {
      // For a jar path such as "/x/a.zip!/pkg/i.js" the '!' at ind is removed, giving
      // "/x/a.zip/pkg/i.js" to match plain dependency locations.
      val ind = path.lastIndexOf("!/")
      if (ind > 0) {
        path = path.removeRange(ind, ind + 1)
      }
    }
    return path
  }

  private fun findContainingDependency(path: String): YarnPnpDependency? {
    // For "/a/b/c" this tries "/a/b/c", "/a/b" and then "/a", and stops once slashInd reaches 0,
    // so "/" itself is never tried.
    var slashInd = path.length
    while ((slashInd) > 0) {
      val s = path.substring(0, slashInd)
      locationToDependencyNameMap[s]?.let {
        return it
      }
      slashInd = path.lastIndexOf('/', slashInd - 1)
    }
    return null
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as YarnPnpWorkspaceList

    return workspaces == other.workspaces
  }

  override fun hashCode(): Int {
    return workspaces.hashCode()
  }

  companion object {
    private val LOG = logger<YarnPnpWorkspaceList>()
  }
}
