/*
 * Builds an import graph over the local, non-library script files under one root directory. It
 * then maps the graph's files to the main module roots that hold them. JSImportGraph drives the
 * walk: it takes its start files from getRootFiles and its edges from getOutFiles. getOutFiles
 * resolves relative include paths through the resolver that the init block builds.
 * detectRelatedRoots caches its result on the PsiDirectory, and that cache is invalidated by the
 * type invalidation dependency.
 */
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.config.JSFileImports
import com.intellij.lang.javascript.config.JSImportSimpleResolveContextImpl
import com.intellij.lang.javascript.config.graph.JSImportGraph
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileImportsResolverImpl
import com.intellij.lang.javascript.index.JavaScriptIndex
import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.include.FileIncludeIndex
import com.intellij.psi.search.DelegatingGlobalSearchScope
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.CommonProcessors

class JSCrossLocalPackageImports(private val project: Project, private val rootDirectory: VirtualFile) : JSFileImports {

  companion object {
    fun detectRelatedRoots(project: Project, rootDirectory: VirtualFile): Set<VirtualFile> {
      // If the root has no PsiDirectory, the result is empty and nothing is cached.
      val directory = PsiManager.getInstance(project).findDirectory(rootDirectory) ?: return emptySet()
      return CachedValuesManager.getCachedValue(directory) {
        val roots = calculateRelatedRoots(project, directory.virtualFile)
        CachedValueProvider.Result.create(roots, JSTypeUtils.getTypeInvalidationDependency())
      }
    }

    /**
     * Runs on a cache miss and builds a new graph from scratch each time.
     */
    private fun calculateRelatedRoots(project: Project, rootDirectory: VirtualFile): Set<VirtualFile> {
      val packageImports = JSCrossLocalPackageImports(project, rootDirectory)
      val relatedRoots = mutableSetOf<VirtualFile>()
      val nodes = JSImportGraph(packageImports).initialize().nodes
      // skip files already covered by a collected root
      outer@ for (file in nodes) {
        // The graph can be large, so cancellation is checked on each node.
        ProgressManager.checkCanceled()
        for (root in relatedRoots) {
          // A strict ancestor check. A file inside a root that was already collected adds nothing
          // new, so its module lookup is skipped.
          if (VfsUtil.isAncestor(root, file, true)) {
            continue@outer
          }
        }
        // A file with no main module root contributes nothing.
        NodeModuleUtil.findMainModuleRoot(project, file)?.let { relatedRoots.add(it) }
      }
      return relatedRoots
    }
  }

  /**
   * Bound to rootDirectory, and it tries the implicit extensions when resolving a specifier, so
   * ./util can reach a file named util with one of those extensions.
   */
  private val resolver: JSFileImportsResolverImpl

  init {
    val context = JSImportSimpleResolveContextImpl(rootDirectory)
    resolver = JSFileImportsResolverImpl(project, context, JSFileReferencesUtil.IMPLICIT_EXTENSIONS)
  }

  override fun getRootFiles(): Set<VirtualFile> {
    val fileTypes = JavaScriptIndex.getFileTypesToIndexJS()
    // The scope starts as project scope, limited to the file types indexed as JavaScript.
    val scope = GlobalSearchScope.getScopeRestrictedByFileTypes(GlobalSearchScope.projectScope(project), *fileTypes.toTypedArray()).let {
      object : DelegatingGlobalSearchScope(it) {
        override fun contains(file: VirtualFile): Boolean {
          // It then keeps only strict descendants of rootDirectory that are not probable library
          // files.
          return VfsUtil.isAncestor(rootDirectory, file, true) && !JSLibraryUtil.isProbableLibraryFile(file) && super.contains(file)
        }
      }
    }
    val processor = CommonProcessors.CollectProcessor<VirtualFile>()
    // Each file type is queried on its own into one shared collector. toSet then merges any
    // repeats.
    for (type in fileTypes) {
      ProgressManager.checkCanceled()
      FileTypeIndex.processFiles(type, processor, scope)
    }
    return processor.results.toSet()
  }

  override fun getOutFiles(file: VirtualFile): Set<VirtualFile> {
    return FileIncludeIndex.getIncludes(file, project)
      .asSequence()
      .map { it.path }
      .filter { it.startsWith(".") }
      .mapNotNull { resolveFile(it, file) }
      .toSet()
  }

  override fun resolveFile(moduleName: String, containingFile: VirtualFile): VirtualFile? {
    return resolver.resolveFileModule(moduleName, containingFile)
  }
}
