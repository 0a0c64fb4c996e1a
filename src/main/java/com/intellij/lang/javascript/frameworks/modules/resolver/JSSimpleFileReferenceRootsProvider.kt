/*
 * Builds the directories a JavaScript module name is resolved against, starting from the file that
 * holds the import. For bare package names, collectNodeResolverRoots collects the resolve
 * context's base URL, node_modules directories and their @types children, Yarn PnP locations and
 * "*" path-mapping targets into a LinkedHashSet. The set keeps insertion order and stores a
 * repeated directory only once.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil
import com.intellij.lang.javascript.modules.JSFileResolveRootsProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartList

open class JSSimpleFileReferenceRootsProvider(protected val resolveContext: JSImportResolveContext) : JSFileResolveRootsProvider {
  override fun getDefaultRoots(project: Project, moduleName: String, contextFile: VirtualFile): Collection<VirtualFile> {
    val containingDirectory = contextFile.parent ?: return emptyList()
    // Relative names such as "./x" or "../x", and absolute paths, resolve only against the
    // importing file's directory.
    if (isExternalModuleNameRelative(moduleName)) {
      return listOf(containingDirectory)
    }

    val result = LinkedHashSet<VirtualFile>()
    result.addAll(collectNodeResolverRoots(project, moduleName, containingDirectory))

    return result
  }

  protected fun collectNodeResolverRoots(project: Project,
                                         moduleName: String,
                                         containingDirectory: VirtualFile): Collection<VirtualFile> {
    val result = LinkedHashSet<VirtualFile>()

    // The base URL goes in first, and each @types directory goes in ahead of the node_modules
    // directory that contains it.
    resolveContext.baseUrl()?.apply(result::add)

    getNodeModulesContexts(project, containingDirectory).let { nodeModules ->
      result.addAll(getNodeModulesTypesDirectories(nodeModules))
      result.addAll(nodeModules)
    }

    result.addAll(getYarnPnpContexts(project, containingDirectory, moduleName))

    if (resolveContext.hasParentDirectoryContext()) {
      result.add(containingDirectory)
    }

    // The file system root is added only for names that start with '/' and count as absolute
    // paths.
    if (moduleName.startsWith("/") && FileUtil.isAbsolute(moduleName)) {
      containingDirectory.fileSystem.findFileByPath("/")?.apply(result::add)
    }

    fillPathMappingConfigRoots(containingDirectory, result)

    return result
  }

  protected fun getNodeModulesTypesDirectories(nodeModules: Collection<VirtualFile>): Collection<VirtualFile> {
    return nodeModules.mapNotNull { it.findChild("@types") }
  }

  protected fun getNodeModulesContexts(project: Project, toSearchDir: VirtualFile): Collection<VirtualFile> {
    val nodeModules = SmartList<VirtualFile>()
    // The node_modules directory that encloses the search directory comes first, followed by each
    // one found while walking upward. The callback returns true to keep walking, and duplicates
    // are not removed here.
    NodeModuleSearchUtil.findAncestorNodeModulesDir(toSearchDir)?.apply(nodeModules::add)
    NodeModuleSearchUtil.processUpNodeModulesDirs(project, toSearchDir) {
      nodeModules.add(it)
      true
    }
    return nodeModules
  }

  // adds the targets of a "*" path mapping as additional resolve roots
  private fun fillPathMappingConfigRoots(containingDirectory: VirtualFile, altResolveModules: MutableCollection<VirtualFile>) {
    val url = resolveContext.baseUrl() ?: return
    for (path in resolveContext.pathsMappings()) {
      if ("*" == path.mappedName) {
        // Mapping an empty reference through the "*" pattern gives the pattern's target paths
        // resolved against the base URL. Paths with no matching file are skipped.
        val mappings = JSPathMappingsUtil.getMappings(path, "", false)
        val paths = JSPathMappingsUtil.getPathForExactReferences(url, "", mappings)
        val system = containingDirectory.fileSystem
        altResolveModules.addAll(paths.mapNotNull(system::findFileByPath))
      }
    }
  }
}
