package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer

/**
 * A package of a Yarn Plug'n'Play dependency tree: its name, the folder node requires it from, and the packages it
 * depends on (set once the whole tree is read, as the tree may have cycles).
 */
class YarnPnpDependency(
  val name: String,
  val requireableLocation: String,
  val resolvedVirtualRequireableLocation: String?,
  private val info: YarnPnpInfo,
  private val isWorkspace: Boolean,
) {
  var children: List<YarnPnpDependency> = emptyList()

  /**
   * The resolved virtual location when the tree has one, else the requireable location.
   */
  val location: String
    get() = resolvedVirtualRequireableLocation ?: requireableLocation

  /**
   * Whether this is a workspace of the project (its sources) rather than an installed package.
   */
  val isWorkspaceLocation: Boolean
    get() = isWorkspace

  /**
   * The version its package.json names; null when the folder or the version can't be read.
   */
  val version: SemVer?
    get() = findPackageJson()?.let { PackageJsonData.getOrCreate(it).version }

  fun findPackageJson(): VirtualFile? = resolveLocation()?.findChild("package.json")

  /**
   * The folder of the package; a virtual location is resolved only where the tree says virtual paths are resolved.
   */
  fun resolveLocation(): VirtualFile? {
    val path = if (info.isVirtualResolved) location else requireableLocation
    return LocalFileSystem.getInstance().findFileByPath(path)
  }

  fun findChildDependencyByName(dependencyName: String): YarnPnpDependency? = children.firstOrNull { it.name == dependencyName }

  override fun toString(): String = "$name ($location)"
}
