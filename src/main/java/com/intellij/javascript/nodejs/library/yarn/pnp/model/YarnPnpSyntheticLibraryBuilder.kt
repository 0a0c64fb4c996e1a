/*
 * Builds the synthetic library for one Yarn Plug'n'Play workspace. A breadth-first walk over the
 * workspace's dependencies collects candidates. Each collected dependency that the indexing rules
 * index and whose location resolves becomes a library root if it lies in a `.yarn` directory or
 * outside the content roots. Each such root also adds the rule-named excluded subdirectories found
 * under it.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.model

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesIndexingRulesProvider
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpDependency
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpSyntheticLibrary
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpWorkspace
import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.ArrayDeque

class YarnPnpSyntheticLibraryBuilder(private val project: Project, private val workspace: YarnPnpWorkspace) {

  /**
   * Fetched once per builder and shared by the traversal, the root checks and the exclusion
   * lookup.
   */
  private val indexingRulesProvider: NodeModulesIndexingRulesProvider =  NodeModulesIndexingRulesProvider.getInstance(project)
    
  /**
   * Returns null only when nothing was collected. If candidates exist but none passes the checks,
   * it still returns a library with empty roots and excludes.
   */
  fun build(): YarnPnpSyntheticLibrary? {
    val dependenciesToIndex = buildDirectAndIndirectTypingsDependencies()
    val roots = ArrayList<VirtualFile>()
    val excludedRoots = HashSet<VirtualFile>()

    for (dependency in dependenciesToIndex) {
      if (isDependencyIndexed(indexingRulesProvider, dependency)) {
        val dependencyRoot = dependency.resolveLocation()
        if (dependencyRoot != null && shouldBeAddedAsLibraryRoot(dependencyRoot, project)) {
          roots.add(dependencyRoot)
          // Excludes are resolved only under roots that were accepted, so a rejected dependency
          // contributes no excluded directories.
          excludedRoots.addAll(buildExcludedRoots(dependency, dependencyRoot))
        }
      }
    }

    return if (dependenciesToIndex.isNotEmpty()) {
      YarnPnpSyntheticLibrary(workspace, workspace.libraryName, roots, excludedRoots)
    } else null
  }

  private fun buildExcludedRoots(dependency: YarnPnpDependency, dependencyRoot: VirtualFile): Collection<VirtualFile> {
    // Rule paths are relative to the dependency root. A path that is not found, or that points to
    // an invalid file, is dropped.
    return indexingRulesProvider.getExcludedDirs(dependency.name)
      .mapNotNull {
        val file = dependencyRoot.findFileByRelativePath(it)
        file.takeIf { file?.isValid == true }
      }
  }

  private fun buildDirectAndIndirectTypingsDependencies(): MutableSet<YarnPnpDependency> {
    // Direct non-workspace dependencies are in the result before the walk, so
    // isIndirectDependencyExcluded cannot remove them. It only stops their children from being
    // explored.
    val result = workspace.dependencies
      .filter { !it.isWorkspaceLocation }
      .toMutableSet()
    // Seeded with every direct dependency so that none of them is queued a second time when it
    // shows up as someone's child.
    val visited = workspace.dependencies.toHashSet()
    val queue = ArrayDeque<YarnPnpDependency>(workspace.dependencies.size * 2)
      .also { it.addAll(workspace.dependencies) }

    while (queue.isNotEmpty()) {
      val dep = queue.poll()
      // A skipped dependency is neither added nor expanded, so its children are reached only
      // through other parents.
      if (dep.isWorkspaceLocation || indexingRulesProvider.isIndirectDependencyExcluded(dep.name)) {
        continue
      }
      result.add(dep)
      for (childDep in dep.children) {
        // A child is marked visited even when it is not queued. A child rejected here for lacking
        // typings is never queued later, not even by an additional inclusion.
        if (visited.add(childDep)) {

          val file = childDep.findPackageJson()
          val data = file?.let { PackageJsonData.getOrCreateWithPreferredProject(project, it) }
          // A missing package.json, or one without typings, keeps the child out of the queue.
          if (data != null && data.hasTypings()) {
            queue.add(childDep)
          }
        }
      }
      // Children named by the rules are queued whatever their typings, as long as they have not
      // been visited.
      indexingRulesProvider.getAdditionalInclusions(dep.name).forEach { additionalDependency ->
        val childDependency = dep.findChildDependencyByName(additionalDependency)
        if (childDependency != null && visited.add(childDependency)) {
          queue.add(childDependency)
        }
      }
    }
    return result
  }

  private fun isDependencyIndexed(indexingRulesProvider: NodeModulesIndexingRulesProvider, dependency: YarnPnpDependency): Boolean {
    return indexingRulesProvider.isDependencyIndexed(dependency.name)
  }
  
  private fun shouldBeAddedAsLibraryRoot(dependencyLocationFile: VirtualFile, project: Project): Boolean {
    // Anything inside a `.yarn` directory is always a root. Other locations qualify only when they
    // are outside the project content roots.
    return if (JSLibraryUtil.hasDirectoryInPath(dependencyLocationFile, arrayOf(".yarn"), null)) {
      // We check if the file belongs to some `.yarn` dir
      true
    }
    else {
       !NodeModulesDirectoryManager.getInstance(project).isUnderContentRoots(dependencyLocationFile)
    }
  }
}
