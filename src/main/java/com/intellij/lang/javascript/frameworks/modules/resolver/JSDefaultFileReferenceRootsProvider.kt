/*
 * Computes the ordered set of directories from which a non-relative module name is resolved, while
 * a relative name resolves only against the importing file's own directory. getDefaultRoots drives
 * the private helpers, and each of them appends into one shared LinkedHashSet, so earlier sources
 * keep priority and a directory found twice is kept once. Whether source roots are searched
 * depends on the resolve context passed to the constructor.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.javascript.nodejs.reference.NodePathManager
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.frameworks.amd.JSAmdUtil
import com.intellij.lang.javascript.library.typings.TypeScriptExternalDefinitionsRegistry
import com.intellij.lang.javascript.library.typings.TypeScriptExternalDefinitionsService
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.ProjectScope
import com.intellij.util.containers.ContainerUtil
import com.intellij.webcore.resourceRoots.WebResourcesPathsConfiguration

class JSDefaultFileReferenceRootsProvider(resolveContext: JSImportResolveContext)
  : JSSimpleFileReferenceRootsProvider(resolveContext) {
  override fun getDefaultRoots(project: Project, moduleName: String, contextFile: VirtualFile): Collection<VirtualFile> {
    // The parameter is shadowed so it can be swapped for the host file below.
    @Suppress("NAME_SHADOWING") var contextFile = contextFile
    // An injected fragment lives in a VirtualFileWindow; using its delegate makes the host file's
    // real parent the starting directory.
    if (contextFile is VirtualFileWindow) contextFile = contextFile.delegate
    // A file without a parent gives no roots at all.
    val containingDirectory = contextFile.parent ?: return emptyList<VirtualFile>()

    // Relative names skip every lookup below and search only the importing directory.
    if (JSFileReferencesUtil.isRelative(moduleName)) return listOf(containingDirectory)

    // Insertion order is search order: node_modules types directories, external definition
    // typings, global types, node resolver roots, default roots, then AMD base directories.
    val result = LinkedHashSet<VirtualFile>()

    val nodeModules = getNodeModulesContexts(project, containingDirectory)
    result.addAll(getNodeModulesTypesDirectories(nodeModules))

    fillExternalDefinitionsContexts(project, moduleName, result)

    fillGlobalTypesContexts(project, containingDirectory, moduleName, result, resolveContext.isUrlEncoded)

    result.addAll(collectNodeResolverRoots(project, moduleName, containingDirectory))
    addDefaultRoots(project, containingDirectory, result)
    result.addAll(JSAmdUtil.getBaseDirectories(moduleName, project, ProjectScope.getProjectScope(project), containingDirectory))
    return result
  }

  /**
   * Adds the types directory that holds the cached external typings for the dependency named in
   * refText, and adds nothing if any step fails.
   */
  private fun fillExternalDefinitionsContexts(
    project: Project, refText: String,
    result: MutableCollection<VirtualFile>
  ) {
    val packageName = TypeScriptExternalDefinitionsService.getInstance(project)
                        .resolveCachedExternalDefinitionForPackage(NodeModuleSearchUtil.extractDependencyName(refText))
                      ?: return
    // The chain stops quietly at each missing piece: no cached definition, no known typings path,
    // or no usable file.
    val typingsModulePath = TypeScriptExternalDefinitionsRegistry.getExactModuleTypingsPath(packageName) ?: return
    val typingsModule = LocalFileSystem.getInstance().findFileByPath(typingsModulePath)
    // The typings file must exist, be valid and be indexed as a library file before its directory
    // is trusted as a root.
    if ((typingsModule == null ||
         !typingsModule.isValid ||
         !ProjectFileIndex.getInstance(project).isInLibrary(typingsModule))
    ) return

    val typesDir = typingsModule.getParent()
    // Only a parent that passes NodeModuleUtil.isTypesDir is added, so a typings file in any other
    // folder adds no root.
    if (typesDir == null || !typesDir.isValid || !NodeModuleUtil.isTypesDir(typesDir)) return
    result.add(typesDir)
  }

  /**
   * Adds the shared global types directory when the first segment of the reference names one of
   * its direct children.
   */
  private fun fillGlobalTypesContexts(
    project: Project,
    containingDirectory: VirtualFile,
    refText: String,
    result: MutableCollection<VirtualFile>,
    isUrlEncoded: Boolean
  ) {
    // Only the first parsed path segment is used; an empty parse result returns early.
    val firstRefText = JSParsedPathElement.Parser.parseReferenceText(refText, isUrlEncoded).let {
      if (it.isEmpty()) return
      it[0].text
    }
    if (StringUtil.isEmpty(firstRefText)) return

    val directory = TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory() ?: return
    if (!directory.isValid) return
    val child = directory.findChild(firstRefText) ?: return
    val index = ProjectFileIndex.getInstance(project)
    // The directory counts if the importing file lies inside it (the false flag accepts the
    // directory itself), or if the matched child is indexed as a library.
    if (VfsUtilCore.isAncestor(directory, containingDirectory, false) || index.isInLibrary(child)) {
      result.add(directory)
    }
  }

  /**
   * Adds configured web resource directories and node paths, then either the module's source roots
   * or, failing those, the content root.
   */
  private fun addDefaultRoots(project: Project, containingDirectory: VirtualFile, result: MutableCollection<VirtualFile>) {
    WebResourcesPathsConfiguration.getInstance(project)?.let {
      result.addAll(it.resourceDirectories)
    }

    val nodePaths = NodePathManager(project).getNodePaths(containingDirectory);
    result.addAll(nodePaths)


    // Contexts without a source roots context stop here and get no source or content roots.
    if (!resolveContext.hasSourceRootsContext()) return
    val index = ProjectFileIndex.getInstance(project)
    val module = index.getModuleForFile(containingDirectory)
    if (module != null) {
      // A non-empty source root list ends the method even when none of its entries is a directory,
      // so the content-root fallback then adds nothing.
      ModuleRootManager.getInstance(module)?.sourceRoots?.let {
        if (it.isNotEmpty()) {
          it.filterTo(result) { it.isDirectory }
          return
        }
      }
    }
    // Reached when the directory has no module or its module has no source roots; a null content
    // root is skipped by addIfNotNull.
    val fileIndex = ProjectRootManager.getInstance(project).fileIndex
    val contentRoot = fileIndex.getContentRootForFile(containingDirectory)
    ContainerUtil.addIfNotNull(result, contentRoot)
  }
}
