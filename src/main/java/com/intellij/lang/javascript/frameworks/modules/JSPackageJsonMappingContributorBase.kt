package com.intellij.lang.javascript.frameworks.modules

import com.intellij.javascript.JSModuleBaseReference.ModuleTypes
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.config.JSModuleResolution
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceContext
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.containers.addIfNotNull

abstract class JSPackageJsonMappingContributorBase : JSModuleReferenceContributor {

  override fun isApplicable(host: PsiElement): Boolean {
    return DialectDetector.isJavaScript(host)
  }

  override fun getDefaultWeight(): Int {
    return ModuleTypes.PACKAGE_JSON_MAPPING.weight()
  }

  /**
   * Return true if the module root with the specified path mappings file [moduleRoot] is considered
   * inside the module where the import is requested. That allows to use relative imports, or imports of module itself instead of external ones.
   *
   * @param placeRoot the source root in the project where imports are requested
   * @param moduleRoot the root with the file containing a subset of path mappings
   */
  protected abstract fun isPlaceAcceptableForImport(placeRoot: VirtualFile, moduleRoot: VirtualFile): Boolean

  /**
   * Return the root of the module containing path mappings effective for the [unquotedRefText] and the [host].
   * For example, `this/is/the/path/to/file` may rely on the mappings defined in `this` package,
   * that corresponds to `this/package.json`.
   *
   * @param unquotedRefText the full raw text under the reference
   * @param host the place in a project where `this` resolution should be performed
   * @param placeRoot the module root of the [host] file
   *
   * @return the root, if any
   */
  protected abstract fun getModuleRoot(unquotedRefText: String, host: PsiElement, placeRoot: VirtualFile): VirtualFile?

  protected abstract fun isRefTextAcceptable(unquotedRefText: String): Boolean

  /**
   * Return true if the module root, which contains [placeRoot] is suitable for the filtering of the references.
   * E.g., you might have `package.json` or `tsconfig.json` marker for the usage of your resolver.
   *
   * @param placeRoot the module root
   *
   * @return true if the root is ok
   */
  protected abstract fun isRootAcceptable(placeRoot: VirtualFile): Boolean

  protected abstract fun buildReferenceForExternalPackage(mappings: List<String>, matchedStar: String?, unquotedRefText: String, host: PsiElement, offset: Int): PsiReference?

  protected abstract fun getSubstitutions(packageJsonData: PackageJsonData): List<JSModulePathSubstitution>

  final override fun getAllReferences(
    unquotedRefText: String,
    host: PsiElement,
    offset: Int,
    provider: PsiReferenceProvider?,
  ): Array<out PsiReference> {
    if (!isRefTextAcceptable(unquotedRefText)){
      return arrayOf()
    }

    // The checks run from cheapest to costliest. The reference text comes first, then the host's
    // root, then the mapped module root, then package.json data. Any failure yields no references.
    val placeRoot = NodeModuleUtil.getMainModuleRoot(host)?: return arrayOf()
    if (!isRootAcceptable(placeRoot)) {
      return arrayOf()
    }
    val moduleRoot = getModuleRoot(unquotedRefText, host, placeRoot) ?: return arrayOf()

    val packageJsonData = getPackageJsonDataForRoot(moduleRoot) ?: return arrayOf()
    val substitutions = this.getSubstitutions(packageJsonData)
    // A package.json with no substitutions contributes nothing, so the file reference machinery is
    // skipped.
    if (substitutions.isEmpty()) {
      return arrayOf()
    }

    return buildReferences(unquotedRefText, substitutions, host, offset, moduleRoot)
  }

  private fun buildReferences(unquotedRefText: String, substitutions: List<JSModulePathSubstitution>, host: PsiElement, offset: Int, moduleRoot: VirtualFile): Array<out PsiReference> {
    // when we have multiple elements that match call, pick the one with the max star capture
    val matchedElement = JSPathMappingsUtil.findMaxElementByPaths(unquotedRefText, substitutions)
                         ?: return arrayOf()

    // The first element is asserted non-null after a non-null match. The second, the star capture,
    // may be null and is passed on as-is.
    val substitution = matchedElement.first!!
    val matchedStar = matchedElement.second

    val (relativeMappings, externalPackageMappings) = splitMappings(substitution)

    val extensionsWithMappings = mapWithExtensions(relativeMappings)

    val references = mutableListOf<PsiReference>()
    // At most one reference is built for all external mappings together, and a null result adds
    // nothing.
    if (externalPackageMappings.isNotEmpty()) {
      references.addIfNotNull(this.buildReferenceForExternalPackage(externalPackageMappings, matchedStar, unquotedRefText, host, offset))
    }

    // One file reference set is built per implicit extension, so that each group resolves with its
    // own extension list. Mappings without an extension share the "" key and resolve with an empty
    // extension array.
    for ((ext, mappings) in extensionsWithMappings) {
      val mergedExtensions = if (ext.isEmpty()) emptyArray() else mergeWithStandardExtensions(ext)
      // This holds only when the mapping itself names a TypeScript extension. A ".js" mapping
      // merged with TypeScript extensions does not get the bump.
      val tsFilesOnly = TypeScriptUtil.TYPESCRIPT_EXTENSIONS.contains(ext)
      val context = object : JSDefaultFileReferenceContext(unquotedRefText, host, null, mergedExtensions) {
        override fun getDefaultRoots(project: Project, moduleName: String, contextFile: VirtualFile): List<VirtualFile> {
          // we should not participate in resolution of default modules (e.g., node_modules) here
          return emptyList()
        }

        override fun getReferencesWeight(): Int {
          // With the +1, references from TypeScript-only mappings outweigh those from JS mappings
          // of the same substitution.
          return ModuleTypes.PACKAGE_JSON_MAPPING.weight() + (if (tsFilesOnly) 1 else 0) // bump for TypeScript resolution
        }

        //Files with a supported extension only should be considered
        override fun getReferenceCompletionFilter(): Condition<PsiFileSystemItem> {
          val parentCondition =
            JSDefaultFileReferenceCompletionFilter(host)
          return Condition {
            if (!parentCondition.value(it)) {
              return@Condition false
            }
            if (it !is PsiFile) {
              return@Condition true
            }
            // If the group has no extension, every file passes the parent filter. Otherwise the
            // file name has to end in one of the merged extensions.
            if (!mergedExtensions.isEmpty()) {
              return@Condition JSFileReferencesUtil.findExtension(it.getName(), mergedExtensions) != null
            }
            true
          }
        }

        override fun getMappingRoots(): Collection<VirtualFile> {
          return listOf(moduleRoot)
        }

        override fun pathsMappings(): Collection<JSModulePathSubstitution> {
          return listOf<JSModulePathSubstitution>(JSModulePathSubstitutionImpl(substitution.getPattern(), mappings))
        }
      }

      val set = JSModuleFileReferenceSet(unquotedRefText, context, host, offset)
      references.addAll(set.getAllReferences())
    }

    return references.toTypedArray()
  }

  private fun splitMappings(substitution: JSModulePathSubstitution): Pair<List<String>, List<String>> {
    val relativeMappings = mutableListOf<String>()
    val externalPackageMappings = mutableListOf<String>()
    for (mapping in substitution.mappings) {
      // Only mappings starting with "./" resolve as files under the module root. Every other form,
      // including "../x" or a bare package name, goes to the external-package list.
      if (mapping.startsWith("./")) {
        relativeMappings.add(mapping)
        continue
      }

      externalPackageMappings.add(mapping)
    }
    return Pair(relativeMappings, externalPackageMappings)
  }

  private fun mapWithExtensions(mappings: Collection<String>): Map<String, MutableList<String>> {
    val result = mutableMapOf<String, MutableList<String>>()
    for (mapping in mappings) {
      val extension = JSFileReferencesUtil.findImplicitExtension(mapping) ?: ""

      val newMapping = if (extension.isEmpty()) mapping else JSFileReferencesUtil.trimExistingExtension(mapping, extension)
      result.computeIfAbsent(extension, JSPackageJsonMappingContributorBaseMapWithExtensionsListClosure).add(newMapping)
    }
    return result
  }

  protected open fun mergeWithStandardExtensions(ext: String): Array<String> {
    // The mapping's own extension comes last, so the TypeScript variants are listed first. For
    // ".cjs" the result is ".ts", ".cts", ".d.ts", ".d.cts", ".cjs".
    return getTypeScriptExtensionsByJs(ext) + ext
  }

  protected fun getTypeScriptExtensionsByJs(ext: String): Array<String> {
    // For any other extension, the result holds only that extension, so merging adds it twice. For
    // example ".ts" gives ".ts", ".ts".
    return when (ext) {
      ".js" -> TypeScriptUtil.TYPESCRIPT_EXTENSIONS
      ".cjs" -> arrayOf(".ts", ".cts", ".d.ts", ".d.cts")
      ".mjs" -> arrayOf(".ts", ".mts", ".d.ts", ".d.mts")
      else -> arrayOf(ext)
    }
  }

  override fun getAdditionalDescriptors(configuration: JSImportPathConfiguration, baseDescriptor: JSImportDescriptor): List<JSImportDescriptor> {

    // Both roots must be known before package.json mappings can turn an imported file into a
    // module path.
    val placeRoot = configuration.placeRoot ?: return emptyList()
    val packageJsonRoot = configuration.importedFileRoot ?: return emptyList()
    if (!isPlaceAcceptableForImport(placeRoot, packageJsonRoot)) return emptyList()

    val packageJsonData = this.getPackageJsonDataForRoot(packageJsonRoot) ?: return emptyList()
    // When the base descriptor already uses this package's own name, no mapped alternatives are
    // offered.
    if (baseDescriptor.moduleName == packageJsonData.name) return emptyList()

    val substitutions = getSubstitutions(packageJsonData).takeIf { it.isNotEmpty() } ?: return emptyList()

    val extToSubstitutions = mutableMapOf<String, MutableList<JSModulePathSubstitution>>()
    for (substitution in substitutions) {
      // Import paths are generated only from relative ("./") mappings. External-package mappings
      // are ignored here.
      val (relativeMappings, _) = splitMappings(substitution)
      val extensionsWithMappings = mapWithExtensions(relativeMappings)
      for ((ext, mappings) in extensionsWithMappings) {
        // Substitutions from different patterns that share an extension are grouped, so one
        // builder per extension covers all of them.
        extToSubstitutions.computeIfAbsent(ext) { mutableListOf() }.add(JSModulePathSubstitutionImpl(substitution.getPattern(), mappings))
      }
    }

    val result = mutableListOf<JSImportDescriptor>()
    for ((ext, fixedSubstitutions) in extToSubstitutions) {
      // Groups without an extension keep the caller's configuration. The others get a
      // configuration limited to the merged extension list.
      val overrideConfiguration = if(ext.isEmpty()) configuration else JSPackageJsonMappingContributorBaseGetAdditionalDescriptorsOverrideConfigurationClosure(configuration, mergeWithStandardExtensions(ext).toList())
      val builder = JSImportPathBuilder.createBuilder(overrideConfiguration)
      val mappings = builder.getMappingsForBaseUrl (packageJsonRoot, fixedSubstitutions)
      result.addAll(mappings)
    }

    // shorter module names first
    result.sortBy { it.moduleName.length }
    return result
  }

  /**
   * Returns null when the root has no child package.json.
   */
  fun getPackageJsonDataForRoot(moduleRoot: VirtualFile): PackageJsonData? {
    val packageJsonFile = PackageJsonUtil.findChildPackageJsonFile(moduleRoot) ?: return null
    return PackageJsonData.getOrCreate(packageJsonFile)
  }

  private fun getModuleRootFromDescriptor(baseDescriptor: JSImportDescriptor): VirtualFile? {
    val module = baseDescriptor.getModuleDescriptor().module ?: return null
    return NodeModuleUtil.getMainModuleRoot(module)
  }

  protected fun hasNewNodeResolutionInTypeScript(configuration: JSImportPathConfiguration): Boolean {
    val config = configuration.config as? TypeScriptConfig ?: return false
    val effectiveResolution = config.effectiveResolution
    // Only NODENEXT or BUNDLER resolution from a TypeScript config counts. Other config types
    // return false.
    return effectiveResolution === JSModuleResolution.NODENEXT || effectiveResolution == JSModuleResolution.BUNDLER
  }

  override fun getDependencies(unquoted: String, host: PsiElement): Collection<*> {
    return super.getDependencies(unquoted, host)
  }
}
