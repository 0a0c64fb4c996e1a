package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.frameworks.modules.JSDefaultFileReferenceCompletionFilter
import com.intellij.lang.javascript.frameworks.modules.JSModuleFileReferenceSet
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitutionImpl
import com.intellij.lang.javascript.modules.JSModuleNameInfo
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.lang.javascript.modules.imports.JSSimpleImportDescriptor
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PsiUtilCore

/**
 * Module references after a bundler's config: its aliases ("@" → "src", "vue$" for the exact name only) resolve
 * over their mappings, other names over the config's module folders and roots; the aliases are completed.
 */
abstract class WebBundlerReferenceContributorBase<T : WebBundlerConfigManager> : JSModuleReferenceContributor {

  abstract fun getConfigManager(project: Project): T

  override fun isApplicable(host: PsiElement): Boolean {
    return !getConfigManager(host.project).resolveConfig(host).isEmpty()
  }

  override fun getAllReferences(unquotedEscapedText: String,
                                host: PsiElement,
                                offsetInElement: Int,
                                provider: PsiReferenceProvider?): Array<PsiReference> {
    val bundlerConfig = getConfigManager(host.project).resolveConfig(host)
    if (bundlerConfig.isEmpty()) return PsiReference.EMPTY_ARRAY
    val context = getAliasedContext(unquotedEscapedText, host, bundlerConfig)
    return arrayOf(*JSModuleFileReferenceSet(unquotedEscapedText, context, host, offsetInElement).allReferences)
  }

  override fun getLookupElements(unquotedEscapedText: String, host: PsiElement): Collection<LookupElement> {
    return getConfigManager(host.project).resolveConfig(host).resolve.alias.entries
      .filter(WebBundlerReferenceContributorBaseGetAliasCandidatesClosure)
      .map(WebBundlerReferenceContributorBaseGetAliasCandidatesClosure2)
  }

  private fun getAliasedContext(unquotedRefText: String, host: PsiElement, bundlerConfig: WebBundlerConfig)
    : WebBundlerReferenceContributorBaseGetAliasedContextClosure {
    val roots = getRootContexts(host.project, bundlerConfig, host)
    // without the config's extensions, the implicit ones
    val extensions = bundlerConfig.extensions().ifEmpty { JSFileReferencesUtil.IMPLICIT_EXTENSIONS.toList() }
    return WebBundlerReferenceContributorBaseGetAliasedContextClosure(unquotedRefText, host, this, true,
                                                                       convertToSubstitutors(bundlerConfig.resolve.alias),
                                                                       bundlerConfig.isEmptyRoots() || roots.isEmpty(), roots,
                                                                       *extensions.toTypedArray())
  }

  fun createReferenceCompletionFilter(host: PsiElement?): Condition<PsiFileSystemItem> {
    return JSDefaultFileReferenceCompletionFilter(host)
  }

  /**
   * An alias "name" stands for the name and the paths under it, "name$" for the name only; regex aliases give none.
   */
  protected fun convertToSubstitutors(alias: Map<String, WebBundlerResolveAlias>): List<JSModulePathSubstitution> {
    val result = mutableListOf<JSModulePathSubstitution>()
    @Suppress("UNCHECKED_CAST")
    for (entry in (alias as Map<Any, Any>).entries.map(WebBundlerReferenceContributorBaseConvertToSubstitutorsClosure2)) {
      val value = entry.entry.value as WebBundlerResolveAlias
      if (value.isRegex == true) continue
      val name = (entry.entry.key as String).removeSuffix("\$")
      result.add(JSModulePathSubstitutionImpl(name, value.mappings))
      if (!entry.isExact) {
        result.add(JSModulePathSubstitutionImpl("$name/*", value.mappings.map { "$it/*" }))
      }
    }
    return result
  }

  /**
   * The config's module folders and roots given as absolute paths that exist; relative module folders ("node_modules")
   * are looked up the Node.js way and give none here.
   */
  protected fun getRootContexts(project: Project, bundlerConfig: WebBundlerConfig, place: PsiElement): List<VirtualFile> {
    val paths = bundlerConfig.resolve.anyModules() + bundlerConfig.resolve.roots
    return paths.filter { FileUtil.isAbsolutePlatformIndependent(it) }
      .mapNotNull { LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(it)) }
      .filter { it.isDirectory }
      .distinct()
  }

  /**
   * The file to import named by its path under a module folder or root of the config, without one of the import
   * extensions unless the settings keep it.
   */
  protected fun getPathUsingRootContext(bundlerConfig: WebBundlerConfig,
                                        place: PsiElement,
                                        settings: JSModuleNameInfo.ExtensionSettings,
                                        baseDescriptor: JSImportDescriptor,
                                        importExtensions: Array<String>): List<JSImportDescriptor> {
    val module = baseDescriptor.moduleDescriptor.module ?: return listOf()
    val file = PsiUtilCore.getVirtualFile(module) ?: return listOf()
    val result = mutableListOf<JSImportDescriptor>()
    for (root in getRootContexts(place.project, bundlerConfig, place)) {
      var path = VfsUtilCore.getRelativePath(file, root) ?: continue
      val keepExtension = settings == JSModuleNameInfo.ExtensionSettings.EXACT ||
                          settings == JSModuleNameInfo.ExtensionSettings.FORCE_EXTENSION
      if (!keepExtension) {
        importExtensions.firstOrNull { path.endsWith(it) }?.let { path = path.removeSuffix(it) }
      }
      result.add(JSSimpleImportDescriptor(module, path, baseDescriptor))
    }
    return result
  }
}

/** An alias entry and whether its name ends with "$" (an exact alias). */
internal data class WebBundlerReferenceContributorBaseConvertToSubstitutorsClosure2x1(val isExact: Boolean, val entry: Map.Entry<Any, Any>)
