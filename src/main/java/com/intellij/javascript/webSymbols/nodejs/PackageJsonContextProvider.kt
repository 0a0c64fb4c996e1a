/*
 * Rates how close each requested package manager dependency is to a directory. Walking up from the
 * directory, each package.json scores its declared dependencies by folder distance, with a small
 * fraction added from the dependency type. Its node_modules scores installed package folders by
 * that distance plus 0.1. Where one name scores more than once, the lowest score is kept, and two
 * modification trackers go with the result.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webSymbols.context.WebSymbolsContextSourceProximityProvider

class PackageJsonContextProvider : WebSymbolsContextSourceProximityProvider {

  override fun calculateProximity(
    project: Project,
    dir: VirtualFile,
    sourceNames: Set<String>,
    sourceKind: WebSymbolsContextSourceProximityProvider.SourceKind,
  ): WebSymbolsContextSourceProximityProvider.Result {
    if (sourceKind != WebSymbolsContextSourceProximityProvider.SourceKind.PackageManagerDependency) {
      return WebSymbolsContextSourceProximityProvider.Result()
    }

    val contextSegments = dir.score()
    val result = mutableMapOf<String, Double>()

    PackageJsonUtil.processUpPackageJsonFilesInAllScope(dir) { config ->
      val data = PackageJsonData.getOrCreate(config)
      val parentScore = config.parent!!.score()
      // This is zero when package.json sits in dir itself.
      val packageJsonScore = contextSegments - parentScore
      data.allDependencyEntries.asSequence()
        .filter { sourceNames.contains(it.key) }
        .forEach { (name, entry) ->
          result.merge(name, packageJsonScore + entry.dependencyType.ordinal / 100.0) { a, b -> mergeProximity(a, b) }
        }

      NodeModuleUtil.findNodeModulesByPackageJson(config)?.also { nodeModules ->
        val nodeModulesScore = contextSegments - parentScore + 0.1
        sourceNames
          .forEach { dependency ->
            if (nodeModules.findFileByRelativePath(dependency)?.takeIf { it.isValid && it.isDirectory } != null) {
              result.merge(dependency, nodeModulesScore) { a, b -> mergeProximity(a, b) }
            }
          }
      }
      // Returning true keeps the walk going to outer package.json files.
      true
    }
    return WebSymbolsContextSourceProximityProvider.Result(result, listOf(NodeModulesDirectoryManager.getInstance(project).nodeModulesDirChangeTracker, PackageJsonFileManager.getInstance(project).modificationTracker))
  }

  private fun mergeProximity(a: Double?, b: Double) = a?.coerceAtMost(b) ?: b

  private fun VirtualFile.score(): Int =
    generateSequence(this) { it.parent }.count()

}
