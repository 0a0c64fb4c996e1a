/*
 * Rates how close each requested project tool executable is to a directory, for project tool
 * executable sources only. The code walks up from the directory through each enclosing
 * package.json and looks in its node_modules/.bin for a file named after each tool. The distance
 * is the number of levels between the directory and the package.json folder, and the smallest
 * distance found wins. Two modification trackers go with the result.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webSymbols.context.WebSymbolsContextSourceProximityProvider

class NodeJsProjectToolContextProvider : WebSymbolsContextSourceProximityProvider {

  /**
   * The empty suffix matches a bare executable name; any one match is enough, so the order does
   * not matter.
   */
  private val extensions = listOf("", ".exe", ".bat")

  override fun calculateProximity(
    project: Project,
    dir: VirtualFile,
    sourceNames: Set<String>,
    sourceKind: WebSymbolsContextSourceProximityProvider.SourceKind,
  ): WebSymbolsContextSourceProximityProvider.Result {
    // Other kinds of source get an empty result.
    if (sourceKind != WebSymbolsContextSourceProximityProvider.SourceKind.ProjectToolExecutable) {
      return WebSymbolsContextSourceProximityProvider.Result()
    }

    val contextSegments = dir.score()
    val result = mutableMapOf<String, Double>()

    PackageJsonUtil.processUpPackageJsonFilesInAllScope(dir) { config ->
      val parentScore = config.parent!!.score()
      NodeModuleUtil.findNodeModulesByPackageJson(config)?.also { nodeModules ->
        val nodeModulesScore = (contextSegments - parentScore).toDouble()
        for (dependency in sourceNames) {
          if (extensions.any { ext ->
              nodeModules.findFileByRelativePath(".bin/${dependency}$ext")?.takeIf { it.isValid && !it.isDirectory } != null
            }) {
            result.merge(dependency, nodeModulesScore) { a, b -> mergeProximity(a, b) }
          }
        }
      }
      // Returning true lets the walk go on to outer package.json files.
      true
    }
    return WebSymbolsContextSourceProximityProvider.Result(result, listOf(NodeModulesDirectoryManager.getInstance(project).nodeModulesDirChangeTracker, PackageJsonFileManager.getInstance(project).modificationTracker))
  }

  /**
   * Keeps the lower, nearer value when one name is found at several levels.
   */
  private fun mergeProximity(a: Double?, b: Double) = a?.coerceAtMost(b) ?: b

  /**
   * Counts the file and all its ancestors, so /a/b gives 3.
   */
  private fun VirtualFile.score(): Int =
    generateSequence(this) { it.parent }.count()

}
