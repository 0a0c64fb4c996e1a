/*
 * Adds import descriptors derived from the bundler configuration that applies at the import place.
 * Aliases are tried first: they become substitutors mapped over root contexts by a path builder
 * that carries the bundler's extensions. If no aliases exist or they yield no mapping, a path
 * relative to a root context is built instead.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.ContainerUtil

abstract class WebBundlerReferenceContributor<T : WebBundlerConfigManager> : WebBundlerReferenceContributorBase<T>() {

  override fun getDefaultWeight(): Int {
    return super.getDefaultWeight() - 1
  }

  override fun getAdditionalDescriptors(configuration: JSImportPathConfiguration,
                                        baseDescriptor: JSImportDescriptor): List<JSImportDescriptor> {
    val project = configuration.place.project
    val configManager = getConfigManager(project)
    val bundlerConfig = configManager.resolveConfig(configuration.place)
    // With no config resolved for the place, no extra descriptors are added.
    if (bundlerConfig.isEmpty()) {
      return listOf()
    }
    val fileToImport = configuration.fileToImport
    // Files judged to be library files are skipped, so the alias and root rules apply only to
    // project files.
    if (JSLibraryUtil.isProbableLibraryFile(fileToImport)) {
      return listOf()
    }
    val alias = bundlerConfig.resolve.alias
    val place = configuration.place
    val settings = configuration.pathSettings

    // Read once and used by both the alias branch and the fallback below.
    val extensions = bundlerConfig.extensions()
    if (!alias.isEmpty()) {
      val substitutors = convertToSubstitutors(alias)
      val roots = getRootContexts(project, bundlerConfig, place)
      val myConfig = WebBundlerOverrideExtensionsConfiguration(configuration, extensions)
      val pathBuilder: JSImportPathBuilder = JSImportPathBuilder.createBuilder(myConfig)
      // without explicit root contexts, fall back to the project directory
      val rootContexts: Collection<VirtualFile?> =
        if (roots.isEmpty()) ContainerUtil.createMaybeSingletonList(ProjectUtil.guessProjectDir(project))
        else roots
      // The list is empty only when no roots are configured and the project directory cannot be
      // guessed.
      if (rootContexts.isEmpty()) {
        return listOf()
      }

      val mapping: List<JSImportDescriptor> = pathBuilder.getMappingsForBaseUrl(rootContexts, substitutors)
      // An empty mapping is not final; control falls through to the root-context path.
      if (!mapping.isEmpty()) {
        return mapping
      }
    }
    // An empty bundler list falls back to JSFileReferencesUtil.IMPLICIT_EXTENSIONS.
    val importExtensions = if (extensions.isEmpty()) JSFileReferencesUtil.IMPLICIT_EXTENSIONS else extensions.toTypedArray()
    return getPathUsingRootContext(bundlerConfig, place, settings, baseDescriptor, importExtensions)
  }

}
