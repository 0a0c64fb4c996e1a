/*
 * Supplies package.json exports as path substitutions for bare module specifiers. A specifier is
 * accepted only if it is not relative. Its dependency name is used to find the installed package
 * directory, searching from the import's root, and that package's exports become the
 * substitutions. An import whose root is the package directory itself is rejected, and no
 * external-package reference is ever built.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.packageJson.InstalledPackageVersion
import com.intellij.javascript.nodejs.packageJson.NodeInstalledPackageFinder
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

open class JSPackageJsonExportsMappingContributor : JSPackageJsonMappingContributorBase() {

  override fun getModuleRoot(unquotedRefText: String, host: PsiElement, placeRoot: VirtualFile): VirtualFile? {
    val dependencyName: String = NodeModuleSearchUtil.extractDependencyName(unquotedRefText)
    // A specifier with no extractable dependency name gets no module root, so no exports are
    // looked up.
    if (dependencyName.isEmpty()) {
      return null
    }
    return getModuleDirectory(host, dependencyName, placeRoot)
  }

  override fun isRefTextAcceptable(unquotedRefText: String)= !JSFileReferencesUtil.isRelative(unquotedRefText)

  override fun isRootAcceptable(placeRoot: VirtualFile): Boolean = true

  /**
   * Returns null for every input, so unmatched specifiers get no fallback reference here.
   */
  override fun buildReferenceForExternalPackage(mappings: List<String>, matchedStar: String?, unquotedRefText: String, host: PsiElement, offset: Int): PsiReference? {
    return null
  }

  override fun getSubstitutions(packageJsonData: PackageJsonData): List<JSModulePathSubstitution> = packageJsonData.exports

  private fun getModuleDirectory(host: PsiElement, dependencyName: String, placeRoot: VirtualFile): VirtualFile? {
    // The search starts from the import's root, so the same dependency name can resolve to
    // different installed copies in different roots.
    val existingPackage: InstalledPackageVersion? = NodeInstalledPackageFinder(host.project, placeRoot).findInstalledPackage(dependencyName)
    if (existingPackage != null) {
      val psiDirectory = existingPackage.packageDir
      if (psiDirectory != null) {
        return psiDirectory
      }
    }
    return null
  }

  /**
   * Rejects the case where the import place and the found package share the same root directory.
   */
  override fun isPlaceAcceptableForImport(placeRoot: VirtualFile, moduleRoot: VirtualFile): Boolean {
    return placeRoot != moduleRoot
  }
}
