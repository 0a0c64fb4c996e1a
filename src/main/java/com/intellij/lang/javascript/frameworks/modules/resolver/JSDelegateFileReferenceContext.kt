/*
 * Wraps another JSFileReferenceContext and forwards every member to it unchanged. The class is
 * open so a subclass can override just the members it needs to alter while inheriting the rest.
 * Changes made in a subclass affect only that wrapper, not the wrapped context held in context.
 * getDefaultRoots is forwarded too, so default root lookup also follows the wrapped context unless
 * a subclass replaces it.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.frameworks.modules.JSDirectorySearchProcessor
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution
import com.intellij.lang.javascript.modules.JSFileResolveRootsProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem

open class JSDelegateFileReferenceContext(val context: JSFileReferenceContext) : JSFileReferenceContext {
  override fun contextDirectory(): VirtualFile {
    return context.contextDirectory()
  }

  override fun getRootDirs(): Collection<VirtualFile> {
    return context.rootDirs
  }

  override fun getImplicitExtensions(): Array<String> {
    return context.implicitExtensions
  }

  override fun isUrlEncoded(): Boolean {
    return context.isUrlEncoded
  }

  override fun getReferencesWeight(): Int {
    return context.referencesWeight
  }

  override fun isAllowFolders(): Boolean {
    return context.isAllowFolders
  }

  override fun getReferenceCompletionFilter(): Condition<PsiFileSystemItem> {
    return context.referenceCompletionFilter
  }

  override fun getNodeModuleSearchProcessor(): JSDirectorySearchProcessor {
    return context.nodeModuleSearchProcessor
  }

  override fun getPrefixPostfix(): Collection<JSImportResolveContext.PrefixPostfix> {
    return context.prefixPostfix
  }

  override fun pathsMappings(): Collection<JSModulePathSubstitution> {
    return context.pathsMappings()
  }

  override fun baseUrl(): VirtualFile? {
    return context.baseUrl()
  }

  override fun preserveSymlinks(): Boolean {
    return context.preserveSymlinks()
  }

  override fun getModuleSuffixes(): Collection<String> {
    return context.moduleSuffixes
  }

  override fun isNodeLikeResolution(): Boolean {
    return context.isNodeLikeResolution
  }

  override fun getMappingRoots(): Collection<VirtualFile> {
    return context.mappingRoots
  }

  override fun getRootsProvider(): JSFileResolveRootsProvider {
    return context.rootsProvider
  }

  override fun getDefaultRoots(project: Project, moduleName: String, contextFile: VirtualFile): Collection<VirtualFile> {
    return context.getDefaultRoots(project, moduleName, contextFile)
  }
}
