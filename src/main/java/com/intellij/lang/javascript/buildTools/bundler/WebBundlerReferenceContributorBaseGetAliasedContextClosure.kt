/*
 * Provides the file reference settings for a bundler import string, using values computed by the
 * caller and held in fields that never change. Completion filtering is handed back to the
 * contributor with the host element, and weight is the default module type weight. Sass partial
 * forms are offered through prefix and postfix pairs. Default roots come from rootContexts unless
 * isEmptyRoots is set, while mapping roots fall back to the context directory.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.javascript.JSModuleBaseReference
import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem

class WebBundlerReferenceContributorBaseGetAliasedContextClosure internal constructor(unquotedRefText: String?, private val host: PsiElement?,
                                  private val contributor: WebBundlerReferenceContributorBase<*>,
                                  private val allowFolders: Boolean,
                                  private val mappings: List<JSModulePathSubstitution>,
                                  private val isEmptyRoots: Boolean,
                                  private val rootContexts: List<VirtualFile>,
                                  vararg superCallParam: String)
  : JSDefaultFileReferenceContext(unquotedRefText, host, null, superCallParam) {

  override fun getReferenceCompletionFilter(): Condition<PsiFileSystemItem> {
    return contributor.createReferenceCompletionFilter(host)
  }

  override fun getReferencesWeight(): Int {
    return JSModuleBaseReference.ModuleTypes.DEFAULT.weight()
  }

  override fun isAllowFolders(): Boolean {
    return allowFolders
  }

  override fun pathsMappings(): Collection<JSModulePathSubstitution> {
    return mappings
  }

  override fun getPrefixPostfix(): Collection<JSImportResolveContext.PrefixPostfix> {
    // Each pair adds an underscore prefix with either a Sass or an SCSS extension as a candidate
    // name form.
    return listOf(JSImportResolveContext.PrefixPostfix("_", ".sass"),
                  JSImportResolveContext.PrefixPostfix("_", ".scss"))
  }

  override fun getDefaultRoots(project: Project, moduleName: String,
                               contextFile: VirtualFile): Collection<VirtualFile> {
    // The two inputs are independent: with isEmptyRoots false and rootContexts empty, an empty
    // collection is returned rather than the base roots.
    return if (isEmptyRoots) super.getDefaultRoots(project, moduleName, contextFile) else rootContexts
  }

  override fun getMappingRoots(): Collection<VirtualFile> {
    // An empty rootContexts yields just the context directory here, whatever isEmptyRoots says.
    return rootContexts.ifEmpty { listOf(contextDirectory()) }
  }

}
