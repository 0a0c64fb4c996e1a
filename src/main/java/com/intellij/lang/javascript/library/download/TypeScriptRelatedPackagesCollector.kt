package com.intellij.lang.javascript.library.download

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.library.typings.getSourcePackageName
import com.intellij.lang.javascript.library.typings.isTypingsPackage
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.Stack

/**
 * Utility class for collecting the names of all `node_modules` packages starting from the main package
 * (located in [packageDirectory]) and iterating through its dependencies; finding their transitive
 * dependencies, and so on.
 * If directories of candidate packages are located outside the provided [modulesDirectory], they will
 * not be included in resulting set.
 */
class TypeScriptRelatedPackagesCollector(private val packageDirectory: VirtualFile,
                                         private val modulesDirectory: VirtualFile) {

  /**
   * Returns a set of the source package names of all the `@types/def_package_name` packages
   * among the transitive dependencies, in the `def_package_name` format.
   *
   * Dependencies that are not `@types/` packages are skipped.
   */
  fun collectShortPackageNames(): Set<String> {
    // Only `@types/` dependencies are followed, so traversal stops at any non-typings package;
    // e.g. `@types/react` yields `react`.
    return collectPackageNames {
      if (isTypingsPackage(it)) getSourcePackageName(it) else null
    }
  }

  /**
   * Returns a set of all the required packages full names, for all transitive dependencies.
   *
   * All packages names are returned as string literals specified in `package.json` without
   * any modification or transformation.
   */
  fun collectFullPackageNames(): Set<String> {
    return collectPackageNames { it }
  }

  /**
   * Returns a set of all the required packages full names, for all transitive dependencies,
   * transformed by the use of the provided [nameGetter].
   */
  private fun collectPackageNames(nameGetter: (String) -> String?): Set<String> {
    val mainPackageJson = PackageJsonUtil.findChildPackageJsonFile(packageDirectory)
                          ?: return emptySet()

    val result = LinkedHashSet<String>()
    // Depth-first traversal; order of `result` follows discovery order, kept by the LinkedHashSet.
    val toProcess = Stack(mainPackageJson)
    // Seeding with the main file stops a cycle back to the root from re-adding it.
    val processedPackageJsonFiles = mutableSetOf(mainPackageJson)

    while (!toProcess.isEmpty()) {
      val currentPackageJson = toProcess.pop()
      val data = PackageJsonData.getOrCreate(currentPackageJson)

      for (dependency in data.getAllDependencies()) {
        // Names mapped to null or empty are skipped, since an empty relative path would resolve to
        // `modulesDirectory` itself.
        val dependencyName = nameGetter(dependency)?.takeIf { name -> name.isNotEmpty() } ?: continue
        // Packages are looked up only directly under `modulesDirectory`, never in nested
        // `node_modules`.
        val directory = modulesDirectory.findFileByRelativePath(dependencyName)
        val candidatePackageJson = PackageJsonUtil.findChildPackageJsonFile(directory)
        // `add` returning false marks an already visited package.json, which breaks dependency
        // cycles and drops duplicate names reached by several paths.
        if (directory != null && candidatePackageJson != null && processedPackageJsonFiles.add(candidatePackageJson)) {
          result.add(dependencyName)
          toProcess.add(candidatePackageJson)
        }
      }
    }

    return result
  }
}
