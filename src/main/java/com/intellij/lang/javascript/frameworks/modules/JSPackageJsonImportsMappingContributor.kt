/*
 * Links package.json "imports" entries, whose specifiers start with "#", to module references and
 * completion items. Substitutions come from the package data's imports, and the reference's own
 * place root serves as module root. Resolution substitutes the star match into each mapping and
 * resolves every resulting specifier as a module reference. Completion offers each import pattern,
 * trimmed to its prefix when it has a wildcard.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.ResolveResult

open class JSPackageJsonImportsMappingContributor : JSPackageJsonMappingContributorBase() {
  override fun getSubstitutions(packageJsonData: PackageJsonData): List<JSModulePathSubstitution> {
    return packageJsonData.imports
  }

  override fun getModuleRoot(unquotedRefText: String, host: PsiElement, placeRoot: VirtualFile): VirtualFile = placeRoot
  override fun isRootAcceptable(placeRoot: VirtualFile) = true
  override fun isPlaceAcceptableForImport(placeRoot: VirtualFile, moduleRoot: VirtualFile) = placeRoot == moduleRoot
  /**
   * Only specifiers like "#utils/x" are handled here; relative paths or bare package names such as
   * "lodash" are rejected.
   */
  override fun isRefTextAcceptable(unquotedRefText: String): Boolean = unquotedRefText.startsWith("#")

  override fun buildReferenceForExternalPackage(mappings: List<String>,
                                                matchedStar: String?,
                                                unquotedRefText: String,
                                                host: PsiElement,
                                                offset: Int): PsiReference {
    // Star substitution happens once, when the reference is built, not on each resolve.
    val externalPackages = mappings.map { JSPathMappingsUtil.replaceStarForMapping(it, matchedStar) }

    return object : JSResolvableModuleReference(host, unquotedRefText, offset) {
      override fun doResolve(element: PsiElement): Array<ResolveResult> {
        // Every mapped target is resolved and all results are merged, so several mappings can
        // yield several results, and an empty mapping list yields none.
        return externalPackages
          .flatMap { JSFileReferencesUtil.resolveModuleReference(host, it) }
          .map { JSResolveResult(it) }
          .toTypedArray<ResolveResult>()
      }
    }
  }

  override fun getLookupElements(unquotedEscapedText: String, host: PsiElement): Collection<LookupElement> {
    // No items are offered when there is no main module root, no package data or no imports.
    val root = NodeModuleUtil.getMainModuleRoot(host) ?: return emptyList()
    val packageJsonData = getPackageJsonDataForRoot(root) ?: return emptyList()
    val substitutions = getSubstitutions(packageJsonData)
    if (substitutions.isEmpty()) return emptyList()

    return substitutions.asSequence()
      .mapNotNull {
        // Exact patterns are offered whole; others offer only their path prefix, and mapNotNull
        // drops any whose prefix is null.
        if (it.isExact) {
          it.pattern
        }
        else {
          it.getPathPrefix(it.pattern)
        }
      }
      .map { LookupElementBuilder.create(it).withIcon(AllIcons.Nodes.Folder) }
      .toList()
  }
}
