/*
 * Maps a file inside node_modules to the location it really comes from. resolve first takes the
 * canonical, link-resolved file. If the original dependency root is a symlink and the canonical
 * root sits in a .pnpm store inside node_modules, it reads the declaring package.json. When that
 * dependency is a file: entry, it returns the same relative path under that local directory. If
 * any step fails, it falls back to the canonical file, or to the original when there is no
 * distinct canonical file.
 */
package com.intellij.javascript.nodejs.packages

import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.openapi.vfs.VFileProperty
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

internal object NodePackageLinkResolver {

  private const val FILE_SCHEME: String = "file:"
  const val DOT_PNPM: String = ".pnpm"

  /**
   * Resolves symbolic or hard links to original location.
   * Configured hard links within `pnpm` are resolved to `file:` dependencies from corresponding `package.json` of the dependency.
   */
  fun resolve(originalFile: VirtualFile): VirtualFile {
    val canonicalFile = originalFile.canonicalFile
    // The file is not a link, or it cannot be resolved, so there is nothing to map.
    if (canonicalFile == null || canonicalFile == originalFile) {
      return originalFile
    }
    val canonicalDependencyRoot = NodeModuleSearchUtil.findDependencyRoot(canonicalFile) ?: return canonicalFile
    val originalDependencyRoot = NodeModuleSearchUtil.findDependencyRoot(originalFile) ?: return canonicalFile
    val correctDependencyRoot = tryResolveDependencyRootAsPnpmHardLink(originalDependencyRoot, canonicalDependencyRoot) ?: return canonicalFile
    // The mapping needs the file to sit at the same path within both roots, for example
    // lib/index.js under each.
    val relativePath = findRelativePath(originalFile, originalDependencyRoot, canonicalFile, canonicalDependencyRoot) ?: return canonicalFile
    return correctDependencyRoot.findFileByRelativePath(relativePath) ?: canonicalFile
  }

  private fun findRelativePath(originalFile: VirtualFile,
                               originalDependencyRoot: VirtualFile,
                               canonicalFile: VirtualFile,
                               canonicalDependencyRoot: VirtualFile): String? {
    val originalRelativePath = VfsUtil.getRelativePath(originalFile, originalDependencyRoot)!!
    val canonicalRelativePath = VfsUtil.getRelativePath(canonicalFile, canonicalDependencyRoot)!!
    return originalRelativePath.takeIf { it == canonicalRelativePath }
  }

  private fun tryResolveDependencyRootAsPnpmHardLink(originalDependency: VirtualFile, canonicalDependency: VirtualFile): VirtualFile? {
    // Both conditions must hold: the canonical root lies inside a .pnpm store, and the original
    // root is itself a symlink.
    if (!isPnpmHardLink(canonicalDependency) || !originalDependency.`is`(VFileProperty.SYMLINK)) {
      return null
    }

    val (nodeModulesDir, dependencyName) = findNodeModulesAndDependencyName(originalDependency) ?: return null
    val packageJson = NodeModuleUtil.findPackageJsonByNodeModules(nodeModulesDir) ?: return null
    val declaredDependency = PackageJsonData.getOrCreate(packageJson)
      .allDependencyEntries[dependencyName]
      ?: return null

    return tryResolveDependency(packageJson, declaredDependency.versionRange)
  }

  private fun tryResolveDependency(packageJson: VirtualFile, versionRange: String): VirtualFile? {
    // A file: entry holds a path relative to the package.json directory, so file:../lib becomes
    // ../lib resolved from that directory.
    if (versionRange.startsWith(FILE_SCHEME)) {
      val path = versionRange.substring(FILE_SCHEME.length)
      val packageRoot = packageJson.parent
      return packageRoot?.findFileByRelativePath(path)
    }
    return null
  }

  private fun isPnpmHardLink(dirToResolve: VirtualFile): Boolean {
    if (!dirToResolve.isDirectory) {
      return false
    }

    // The expected layout is node_modules/.pnpm/<entry>/node_modules/[scope/]<name>, so the inner
    // node_modules is two levels below .pnpm.
    val lowerNodeModules = getLowerNodeModules(dirToResolve) ?: return false
    val dotPnpmDir = lowerNodeModules.parent?.parent ?: return false

    if (dotPnpmDir.name != DOT_PNPM) {
      return false
    }

    return NodeModulesDirectoryManager.isNodeModulesDir(dotPnpmDir.parent)
  }

  private fun getLowerNodeModules(dir: VirtualFile): VirtualFile? {
    var parent = dir.parent ?: return null
    var parentName: CharSequence = parent.nameSequence

    // Scoped packages sit one directory deeper, so the scope directory is skipped.
    if (NodeModuleSearchUtil.isScopeDirName(parentName)) {
      parent = parent.parent ?: return null
      parentName = parent.name
    }

    return parent.takeIf { NodeModulesDirectoryManager.isNodeModulesDirName(parentName) }
  }

  private fun findNodeModulesAndDependencyName(dependency: VirtualFile): Pair<VirtualFile, String>? {
    var parent = dependency.parent ?: return null
    var parentName = parent.name
    var dependencyName = dependency.name

    if (NodeModuleSearchUtil.isScopeDirName(parentName)) {
      // Scoped names are rebuilt as scope/name to match package.json keys, so a scope directory @s
      // holding pkg gives @s/pkg.
      dependencyName = "$parentName/$dependencyName"
      parent = parent.parent ?: return null
      parentName = parent.name
    }

    return Pair(parent, dependencyName).takeIf { NodeModulesDirectoryManager.isNodeModulesDirName(parentName) }
  }
}
