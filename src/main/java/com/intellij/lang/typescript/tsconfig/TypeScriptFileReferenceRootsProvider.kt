/*
 * Chooses the directories against which a TypeScript module name is resolved, starting from the
 * directory of the importing file. A relative name resolves only from that directory. Otherwise
 * the resolve context's isNodeLikeResolution flag picks between the classic root collection here
 * and collectNodeResolverRoots.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.frameworks.modules.resolver.JSSimpleFileReferenceRootsProvider
import com.intellij.lang.javascript.frameworks.modules.resolver.isExternalModuleNameRelative
import com.intellij.lang.typescript.modules.resolver.TypeScriptFileReferenceContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

internal class TypeScriptFileReferenceRootsProvider(context: JSImportResolveContext) : JSSimpleFileReferenceRootsProvider(context) {
  override fun getDefaultRoots(project: Project,
                               moduleName: String,
                               contextFile: VirtualFile): Collection<VirtualFile> {
    // A context file with no parent yields no roots at all.
    val containingDirectory = contextFile.parent ?: return emptyList()
    if (isExternalModuleNameRelative(moduleName)) {
      return listOf(containingDirectory)
    }
    if (!resolveContext.isNodeLikeResolution) {
      return collectClassicResolverRoots(project, moduleName, containingDirectory)
    }
    return collectNodeResolverRoots(project, moduleName, containingDirectory)
  }

  private fun collectClassicResolverRoots(project: Project,
                                          moduleName: String,
                                          containingDirectory: VirtualFile): Collection<VirtualFile> {
    // LinkedHashSet keeps the order baseUrl, then classic root, then node_modules type
    // directories, and drops a directory that two sources both produce.
    val result = LinkedHashSet<VirtualFile>()
    // A null baseUrl or classic root is skipped by the safe call, so only existing directories are
    // added.
    resolveContext.baseUrl()?.apply(result::add)
    TypeScriptFileReferenceContext.getClassicResolveRoot(containingDirectory, moduleName, TypeScriptUtil.TYPESCRIPT_EXTENSIONS)?.apply(result::add)
    result.addAll(getNodeModulesTypesDirectories(getNodeModulesContexts(project, containingDirectory)))
    return result
  }
}
