/*
 * Adds module references for imports of Yarn Plug'n'Play workspace packages whose folder name
 * differs from the package name. getAllReferences finds the dependency for the requesting file.
 * When that dependency is in a workspace location whose path does not end with the package name,
 * it maps the package name and its subpaths onto the package folder's name. buildReferences then
 * resolves the import text against the folder's parent directory through those mappings only.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceContext
import com.intellij.lang.javascript.frameworks.modules.resolver.findYarnPnpDependency
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PsiUtilCore

class MonorepoPackageReferenceContributor : JSModuleReferenceContributor {
  override fun getAllReferences(unquotedRefText: String, host: PsiElement, offset: Int, provider: PsiReferenceProvider?): Array<PsiReference> {
    val pnpManager = YarnPnpManager.getInstance(host.project)
    // Returns early when the project has no Plug'n'Play files.
    if (!pnpManager.hasPnpFiles()) return PsiReference.EMPTY_ARRAY

    val requestor = PsiUtilCore.getVirtualFile(host) ?: return PsiReference.EMPTY_ARRAY
    val dependencyName = NodeModuleSearchUtil.extractDependencyName(unquotedRefText)
    val dependency = findYarnPnpDependency(host.project, requestor, dependencyName, pnpManager, true)

    if (dependency != null && dependency.isWorkspaceLocation) {
      val location = dependency.location
      // For dependency "foo" at location "packages/foo/", trimming gives "packages/foo", which
      // ends with "foo", so no references are produced; only folders named differently are mapped
      // here.
      if (location.trimEnd('/').endsWith(dependencyName)) {
        return PsiReference.EMPTY_ARRAY
      }
      val packageRoot = dependency.resolveLocation()
                        ?: return PsiReference.EMPTY_ARRAY
      // The parent is the mapping root, so the substitutions below must be relative paths of one
      // folder name.
      val packageRootParentDir = packageRoot.parent
                                 ?: return PsiReference.EMPTY_ARRAY

      val fileSystemPath = packageRoot.name
      val substitutions = listOf(
        JSModulePathSubstitutionImpl(dependencyName, fileSystemPath),
        JSModulePathSubstitutionImpl("$dependencyName/*", "$fileSystemPath/*"))
      return buildReferences(unquotedRefText, substitutions, host, offset, packageRootParentDir)
    }

    return PsiReference.EMPTY_ARRAY
  }

  private fun buildReferences(unquotedRefText: String,
                              substitutions: List<JSModulePathSubstitution>,
                              host: PsiElement,
                              offset: Int,
                              moduleRoot: VirtualFile): Array<PsiReference> {
    val context = object: JSDefaultFileReferenceContext(unquotedRefText, host, null) {
      // Supplies no default roots, which leaves the parent directory as the only mapping root.
      override fun getDefaultRoots(project: Project, moduleName: String, contextFile: VirtualFile): List<VirtualFile> {
        return emptyList()
      }

      override fun getMappingRoots(): Collection<VirtualFile> {
        return listOf(moduleRoot)
      }

      override fun pathsMappings(): Collection<JSModulePathSubstitution> {
        return substitutions
      }
    }
    return arrayOf<PsiReference>(*JSModuleFileReferenceSet(unquotedRefText, context, host, offset).allReferences)
  }

  /**
   * Accepts every host; the Plug'n'Play and workspace checks in getAllReferences decide whether
   * anything is returned.
   */
  override fun isApplicable(host: PsiElement): Boolean {
    return true
  }
}
